/*
 * Shows one brand's e-tokens as cards with quantity, product name per token and price, and serves
 * as the nested list inside each OffersETokenAdapter row. A null tokensList yields zero items.
 * Tapping the price only shows a coming-soon toast.
 */
package com.torritix.customer.ui.home.etokens

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.torritix.customer.R
import com.torritix.customer.webservices.models.etokens.Etoken

class OffersListAdapter(internal val context: Context?, private val tokensList: List<Etoken>?) :
    RecyclerView.Adapter<OffersListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.items_offers_token, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return tokensList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(tokensList?.get(position))
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun onBind(token: Etoken?) {

            // Marks the row and both text views selected on every bind, so any selected-state
            // behaviour in the layout applies to them.
            itemView.rootView.isSelected = true
            itemView.findViewById<TextView>(R.id.tvDescription).isSelected = true
            itemView.findViewById<TextView>(R.id.tvTokenCount).isSelected = true

            // Quantity 1 gives 1 plus the singular e_token string; 0, 5 or null pick the plural,
            // and null prints as null.
            itemView.findViewById<TextView>(R.id.tvTokenCount).text =
                "${token?.quantity.toString()} ${
                    if (token?.quantity == 1)
                        itemView.context.getString(R.string.e_token) else
                        itemView.context.getString(R.string.e_tokens)
                }"
            itemView.findViewById<TextView>(R.id.tvDescription).text =
                "${token?.category_brand_product_name}/${itemView.context.getString(R.string.e_token)}"
            itemView.findViewById<TextView>(R.id.tvPrice).text =
                "${token?.price.toString()} ${itemView.context.getString(R.string.currency)}"

        }

        init {
            // The listener is set once per holder in init rather than on each bind, since it does
            // not depend on the bound token.
            itemView.findViewById<TextView>(R.id.tvPrice)?.setOnClickListener {
                Toast.makeText(context, R.string.coming_soon, Toast.LENGTH_SHORT).show()
            }
        }

    }
}
