/*
 * Shows each Service as an item_service row with its name and rounded image, and reports taps to
 * the listener. The click listener is set once per holder in init. The tapped position is looked
 * up only when the tap happens, so a recycled holder always reports the service it currently
 * shows.
 */
package com.torritix.customer.ui.home.services

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torritix.customer.R
import com.torritix.utilities.webservices.models.Service
import com.torritix.utilities.setRoundImageUrl

/**
 * The service tiles of the home screen; a tap hands the tile's service and view to the listener.
 */
class ServicesAdapter(
    private val services: List<Service>,
    private val listener: OnServiceClickListener
) : RecyclerView.Adapter<ServicesAdapter.ViewHolder>() {

    interface OnServiceClickListener {
        fun onServiceClick(service: Service, view: View)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_service, parent, false))
    }

    /**
     * The count follows the list passed in; the adapter never changes that list itself.
     */
    override fun getItemCount(): Int = services.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(services[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION while the item is being removed or laid out
                // again, so such taps are ignored.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onServiceClick(services[adapterPosition], itemView)
                }
            }
        }

        /**
         * Both views are looked up with findViewById on every bind.
         */
        fun onBind(service: Service) {
            itemView.findViewById<TextView>(R.id.tvServiceName).text = service.name
            itemView.findViewById<ImageView>(R.id.ivServiceImage).setRoundImageUrl(service.image_url)
        }
    }
}
