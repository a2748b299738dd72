/*
 * Lists vehicle categories as tappable cards with single selection, tracked both by
 * prevSelectedPosition and by each Category's isSelected flag. A tap clears the old flag, sets the
 * new one, stores the new position, redraws every card and then notifies the listener. The
 * selected* getters all read the category at prevSelectedPosition, so they reflect the latest tap.
 */
package com.torritix.customer.ui.home.vehicles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torritix.customer.R
import com.torritix.customer.webservices.models.homeapi.Category
import com.torritix.customer.webservices.models.homeapi.Product
import com.torritix.utilities.setRoundImageUrl

class SelectVehicleTypeAdapter(
    val categoriesList: ArrayList<Category>?,
    var prevSelectedPosition: Int
) : RecyclerView.Adapter<SelectVehicleTypeAdapter.ViewHolder>() {

    private var itemSelectedListener: SelectVehicleTypeAdapter.ItemSelectedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectVehicleTypeAdapter.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_vehicle_type, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The list must be non-null by the time the RecyclerView asks for a count.
        return categoriesList!!.size
    }

    override fun onBindViewHolder(holder: SelectVehicleTypeAdapter.ViewHolder, position: Int) {
        holder.onBind(categoriesList?.get(position),position)
    }

    interface ItemSelectedListener {
        fun onItemSelected(position: Int)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // This runs every time a holder is created and marks the category at
            // prevSelectedPosition. When the list is non-null, the initial position must be a
            // valid index or get throws.
            categoriesList?.get(prevSelectedPosition)?.isSelected = true  //restore if any cat is already selected
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // A tap between a refresh and the next layout has no position yet.
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    // The old flag is cleared before prevSelectedPosition is overwritten.
                    // notifyDataSetChanged then rebinds every card, so both the old and the new
                    // card redraw.
                    categoriesList?.get(prevSelectedPosition)?.isSelected = false
                    categoriesList?.get(adapterPosition)?.isSelected = true
                    prevSelectedPosition = adapterPosition
                    notifyDataSetChanged()
                    // The listener runs after the state has been updated, so the selected* getters
                    // already return the new choice.
                    itemSelectedListener?.onItemSelected(adapterPosition)
                }
            })
        }

        fun onBind(category: Category?, position: Int) {
            itemView.findViewById<TextView>(R.id.tvVehicleName).text =
                category?.name + "\nSeats - " + category?.products?.firstOrNull()?.seating_capacity.toString()
            itemView.findViewById<ImageView>(R.id.ivVehicleImage)
                .setRoundImageUrl(category?.image_url)
            // Both the name and the selector view get the same selected state, so their drawables
            // can style the chosen card.
            itemView.findViewById<TextView>(R.id.tvVehicleName).isSelected =
                category?.isSelected == true
            itemView.findViewById<View>(R.id.viewSelector).isSelected =
                category?.isSelected == true
        }
    }

    val selectedPosition: Int get() {
        return prevSelectedPosition
    }

    val selectedCategoryBrandId : Int
        get() {
            // The fallbacks 0 and "" apply only when the list or the item is null; a position
            // outside the list's range throws.
            return categoriesList?.get(prevSelectedPosition)?.category_brand_id ?: 0
        }
    val selectedCategoryBrandName : String
        get() {
            return categoriesList?.get(prevSelectedPosition)?.name ?: ""
        }
    val selectedCategoryProducts : List<Product>?
        get() {
            return categoriesList?.get(prevSelectedPosition)?.products
        }

    fun setItemSelectedListener(listener: ItemSelectedListener?) {
        itemSelectedListener = listener
    }
}
