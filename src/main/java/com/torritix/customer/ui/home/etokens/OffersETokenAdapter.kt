/*
 * Binds each Brand into a row that shows its image, name and available-token count, and nests a
 * horizontal list of that brand's e-tokens inside the row. A null offersList shows no rows. Each
 * bind rebuilds the nested OffersListAdapter from brand.etokens, so the inner list always matches
 * the brand currently bound to a recycled row.
 */
package com.torritix.customer.ui.home.etokens

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.torritix.customer.R
import com.torritix.customer.webservices.models.etokens.Brand

class OffersETokenAdapter(
    private val context: Context?,
    private val offersList: ArrayList<Brand>?
) :
    RecyclerView.Adapter<OffersETokenAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_tokens_offers, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return offersList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(offersList?.get(position))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun onBind(brand: Brand?) {
            itemView.apply {

                // Crops to fill the image view first, then rounds its corners with a 6-pixel
                // radius, in that order.
                val options = RequestOptions()
                    .transforms(CenterCrop(), RoundedCorners(6))

                itemView.context?.let {
                    Glide.with(it)
                        .load(brand?.image_url)
                        .apply(options)
                        .into(findViewById<ImageView>(R.id.ivBrandImage))
                }
                findViewById<TextView>(R.id.tvBrandName).text = brand?.category_brand_name
                // With etokens_count 3 this reads as 3 followed by the e_tokens and available
                // strings; a null count prints the text null.
                findViewById<TextView>(R.id.tvOffersCount).text =
                    "${brand?.etokens_count.toString()} ${itemView.context.getString(R.string.e_tokens)} ${itemView.context.getString(
                        R.string.available
                    )}"

                // A new adapter and layout manager are set on every bind, replacing whatever a
                // recycled row held.
                val adapter = OffersListAdapter(itemView.context, brand?.etokens)
                findViewById<RecyclerView>(R.id.rvOffers)?.layoutManager = LinearLayoutManager(
                    itemView.context,
                    LinearLayoutManager.HORIZONTAL, false
                )
                findViewById<RecyclerView>(R.id.rvOffers).adapter = adapter

            }
        }
    }
}
