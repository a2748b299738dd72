/*
 * Shows category images as a single-choice list and reports which one the user picks. The choice
 * is held in two places that must agree: each Category's isSelected flag and prevSelectedPosition.
 * A tap on a row's image moves both to that row, calls the listener and redraws every row. bind
 * then loads the image with rounded corners and marks it selected from the flag.
 */
package com.torritix.customer.ui.home.orderdetails.supplies

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.torritix.customer.R
import com.torritix.customer.webservices.models.homeapi.Category
import com.torritix.utilities.Utils

import kotlinx.android.synthetic.main.item_select_brands.view.*

class EnterOrderDetailsAdapter(
    private val context: Context,
    internal val categories: List<Category>?,
    internal var prevSelectedPosition: Int
) : RecyclerView.Adapter<EnterOrderDetailsAdapter.ViewHolder>() {

    // May stay null, in which case taps still move the selection but nobody is told.
    var itemSelectedListener: ItemSelectedListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_select_brands, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is never called.
        return categories?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(categories?.get(position))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Runs once per created holder, not per bind, and re-marks whatever
            // prevSelectedPosition holds now. prevSelectedPosition must be a valid index of a
            // non-null list here, or get throws.
            categories?.get(prevSelectedPosition)?.isSelected = true
            itemView.imageView?.setOnClickListener {
                // A tap between a refresh and the next layout has no position yet.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // The old flag is cleared before the new one is set, so tapping the already chosen
                // row leaves it selected. Example: prev 2, tap 5 gives item 2 false, item 5 true
                // and prev 5.
                categories?.get(prevSelectedPosition)?.isSelected = false
                categories?.get(adapterPosition)?.isSelected = true
                prevSelectedPosition = adapterPosition
                itemSelectedListener?.onItemSelected(adapterPosition)
                // A full refresh makes both the old and the new row rebind and show their new
                // state.
                notifyDataSetChanged()
            }
        }

        fun bind(category: Category?) {
            Glide.with(context)
                .load(category?.image_url)
                .apply(
                    RequestOptions().transforms(
                        RoundedCorners(
                            context?.let {
                                // Corner radius is Utils.dpToPx of 6. The plain 6 is used only
                                // when context is null.
                                Utils.dpToPx(
                                    it,
                                    6
                                )
                            } ?: run { 6 }
                        )
                    )
                )
                .into(itemView.imageView)

            // A null category or null flag shows as not selected.
            itemView.imageView?.isSelected = category?.isSelected ?: false
        }

    }

    interface ItemSelectedListener {
        fun onItemSelected(position: Int)
    }
}
