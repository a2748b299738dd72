/*
 * Shows a list of products as a selectable grid where exactly one item is marked at a time. The
 * selection is kept in two places that must agree: the adapter's prevSelectedPosition and each
 * Product's isSelected flag, which onBind reads to draw the highlight. A tap moves both to the
 * tapped row and redraws every row. The getters then read the product at prevSelectedPosition.
 */
package com.torritix.customer.ui.home.submodels

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torritix.customer.R
import com.torritix.customer.webservices.models.homeapi.Product
import com.torritix.utilities.setRoundImageUrl

/**
 * Whenever products is non-null, prevSelectedPosition must be a valid index into it, because the
 * init block and the getters index it without a bounds check. An empty list would throw there.
 */
class SelectSubModelsAdapter(
    private var products: ArrayList<Product>?,
    private var prevSelectedPosition: Int
) : RecyclerView.Adapter<SelectSubModelsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_vehicle_type, parent, false)
        return ViewHolder(view)
    }

    /**
     * A null list shows no rows.
     */
    override fun getItemCount() = products?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(products?.get(position))
    }

    /**
     * Each getter falls back to 0, an empty string or null only when the list itself is null.
     */
    fun getSelectedBrandProductId(): Int = products?.get(prevSelectedPosition)?.category_brand_product_id ?: 0
    fun getSelectedBrandProductName(): String = products?.get(prevSelectedPosition)?.name ?: ""
    fun getSelectedProduct(): Product? = products?.get(prevSelectedPosition)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // This runs for every holder created, so the same flag is set again each time; it is
            // what makes the starting item appear highlighted on first bind.
            products?.get(prevSelectedPosition)?.isSelected = true // select initially selected item

            itemView.setOnClickListener {
                // A tap between a refresh and the next layout has no position yet.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                products?.get(prevSelectedPosition)?.isSelected = false // unselect prev item
                products?.get(adapterPosition)?.isSelected = true // select current item
                prevSelectedPosition = adapterPosition
                // Both the old and the new row change appearance, and rows draw from their
                // product's flag, so the whole list is rebound.
                notifyDataSetChanged()
            }
        }

        // The highlight comes from the product's flag, not from comparing position, so recycled
        // holders show the right state.
        fun onBind(product: Product?) {
            itemView.findViewById<TextView>(R.id.tvVehicleName).text = product?.name
            itemView.findViewById<ImageView>(R.id.ivVehicleImage)
                .setRoundImageUrl(product?.image_url)
            itemView.findViewById<TextView>(R.id.tvVehicleName).isSelected =
                product?.isSelected == true
            itemView.findViewById<View>(R.id.viewSelector).visibility =
                if (product?.isSelected == true) View.VISIBLE else View.GONE
        }
    }
}
