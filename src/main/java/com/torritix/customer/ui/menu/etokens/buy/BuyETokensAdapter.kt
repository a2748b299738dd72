/*
 * Shows each e-token offer as a row with its quantity, product name and price, and passes a Buy
 * tap back to the hosting activity. A null list shows zero rows. Each ViewHolder sets up its
 * button once, when it is created, and looks up the item through adapterPosition at click time, so
 * a recycled row buys the item it currently shows.
 */
package com.torritix.customer.ui.menu.etokens.buy

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torritix.customer.R
import com.torritix.customer.webservices.models.etoken.Etoken

import java.util.Locale

class BuyETokensAdapter(private val eTokensList: ArrayList<Etoken>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_buy_etoken, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return eTokensList?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).apply {
            onBind(eTokensList?.get(position))
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // The click does nothing if the view's context is not a BuyETokenActivity, because as?
            // yields null.
            itemView.findViewById<Button>(R.id.btnBuy)?.setOnClickListener {
                (itemView.context as? BuyETokenActivity)?.showConfirmationDialog(eTokensList?.get(adapterPosition))
            }
        }

        fun onBind(eToken: Etoken?) {
            with(itemView) {
                // The singular label is used only when the quantity is exactly 1, so 5 gives "5"
                // plus the plural label. A null token or quantity takes the plural branch and
                // prints "null".
                if (eToken?.quantity != 1) {
                    findViewById<TextView>(R.id.tvETokensCount)?.text =
                        "${eToken?.quantity} ${context.getString(R.string.e_tokens)}"
                } else {
                    findViewById<TextView>(R.id.tvETokensCount)?.text =
                        "${eToken?.quantity} ${context.getString(R.string.e_token)}"
                }
                findViewById<TextView>(R.id.tvProduct)?.text =
                    "${eToken?.categoryBrandProduct?.name}/${context?.getString(R.string.e_token)}"
                findViewById<TextView>(R.id.tvPrice)?.text =
                    "${getFormattedDecimal(eToken?.price ?: 0f)} ${context?.getString(R.string.currency)}"
            }
        }

        private fun getFormattedDecimal(num: Float): String {
            // Locale.US keeps the decimal separator a dot whatever the device locale, so 12.5f
            // becomes "12.50".
            return String.format(Locale.US, "%.2f", num)
        }
    }
}
