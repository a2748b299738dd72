/*
 * Lists purchased e-token histories with each brand's image and tokens left, and keeps one
 * selected row. Selection is stored as isSelected on the History items themselves.
 * prevSelectedPosition remembers the last selected index so that a tap can clear it. A tap updates
 * both flags and rebinds the whole list, and each bind copies the item's flag onto the row's
 * selected state.
 */
package com.torritix.customer.ui.home.etokens

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torritix.customer.R
import com.torritix.customer.webservices.models.etokens.History

class PurchasedETokensAdapter(
    private val context: Context?,
    internal val purchasedList: ArrayList<History>?
) : RecyclerView.Adapter<PurchasedETokensAdapter.ViewHolder>() {

    /**
     * Starts at 0, so the first tap clears item 0's flag even if it was never set.
     */
    var prevSelectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_token_purchased, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return purchasedList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.onBind(purchasedList?.get(position))

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // A tap between a refresh and the next layout has no position yet.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                purchasedList?.get(prevSelectedPosition)?.isSelected = false
                purchasedList?.get(adapterPosition)?.isSelected = true
                prevSelectedPosition = adapterPosition

                // A full rebind is used because both the old and the new row must redraw their
                // selected state.
                notifyDataSetChanged()
            }
        }

        fun onBind(token: History?) {

            itemView.context?.let {
                Glide.with(it)
                    .load(token?.brand?.image_url)
                    .into(itemView.findViewById<ImageView>(R.id.imageView))
            }

            // The space and line break put the left string on a second line: quantity_left 2 shows
            // 2 and the plural e_tokens string, then left below.
            itemView.findViewById<TextView>(R.id.textView).text =
                "${token?.quantity_left.toString()} ${
                    if (token?.quantity_left == 1)
                        itemView.context.getString(R.string.e_token) + " \n" + itemView.context.getString(
                            R.string.left
                        ) else
                        itemView.context.getString(R.string.e_tokens) + " \n" + itemView.context.getString(
                            R.string.left
                        )
                }"

            itemView.rootView.isSelected = purchasedList?.get(adapterPosition)?.isSelected == true


        }

    }
}
