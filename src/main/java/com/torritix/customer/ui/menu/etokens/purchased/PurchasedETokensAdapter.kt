/*
 * Shows each purchased e-token as a row with its brand image and name, a quantity and product
 * summary, the total price, and the available and used counts. Rows read straight from the list
 * given to the constructor.
 */
package com.torritix.customer.ui.menu.etokens.purchased

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.torritix.customer.R
import com.torritix.customer.webservices.models.etoken.PurchasedEToken
import com.torritix.utilities.Utils
import kotlinx.android.synthetic.main.item_purchased_etokens.view.*
import java.util.Locale

class PurchasedETokensAdapter(private val purchasedETokensList: ArrayList<PurchasedEToken>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ViewHolder(LayoutInflater.from(
        parent.context).inflate(R.layout.item_purchased_etokens, parent, false))

    override fun getItemCount(): Int = purchasedETokensList.size

    /**
     * The cast holds because onCreateViewHolder only ever builds this inner ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).onBind(purchasedETokensList[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind(eToken: PurchasedEToken?) {
            with(itemView) {
                // Corner radius of 6 goes through Utils.dpToPx, falling back to a raw 6 without a
                // context.
                val requestOptions = RequestOptions().transforms(RoundedCorners(context?.let { Utils.dpToPx(it, 6) } ?: 6))
                context?.let { Glide.with(it).load(eToken?.categoryBrand?.image_url).apply(requestOptions).into(ivBrand) }
                tvBrandName?.text = eToken?.categoryBrand?.name
                // The price is the paid amount plus the pending amount, with a missing pending
                // amount counted as 0.0. Paid 100.0 and pending 25.5 print 125.50, and a missing
                // paid amount skips the sum and prints null.
                tvETokenInfo.text = "${eToken?.quantity} ${context?.getString(R.string.e_tokens)}\n${eToken?.categoryBrandProduct?.name}/${context?.getString(R.string.e_token)}\n" +
                        "${getFormattedPrice(eToken?.paidPaymentAmount?.plus(eToken.pendingPaymentAmount ?: 0.0))} ${context?.getString(R.string.currency)}"
                tvAvailableCount.text = eToken?.quantity_left?.toString()
                // The used count is quantity minus quantity_left, treating a missing quantity_left
                // as 0. A quantity of 10 with 3 left shows 7, and a missing quantity shows null.
                tvUsedCount.text = (eToken?.quantity?.minus(eToken.quantity_left ?: 0)).toString()
            }
        }

        /**
         * Locale.US keeps a dot as the decimal separator on every device, and %.2f always gives
         * two decimal places, so 7.5 becomes 7.50.
         */
        private fun getFormattedPrice(price: Double?): String {
            return String.format(Locale.US, "%.2f", price)
        }
    }
}
