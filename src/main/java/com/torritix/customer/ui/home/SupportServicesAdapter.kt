/*
 * Binds each Service in the caller's list to one cell, setting its name and letting Glide load
 * image_url into the image view. The adapter holds the list by reference, so its count and cells
 * follow whatever the caller adds before notifying.
 */
package com.torritix.customer.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torritix.customer.R
import com.torritix.utilities.webservices.models.Service
import kotlinx.android.synthetic.main.item_support_service.view.*

/**
 * Grid cells of the support services: image and name. The list is the caller's, which adds to it
 * and notifies.
 */
class SupportServicesAdapter(private val services: ArrayList<Service>) :
    RecyclerView.Adapter<SupportServicesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_support_service, parent, false))
    }

    override fun getItemCount(): Int = services.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(services[position])
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(service: Service) {
            itemView.tvServiceName.text = service.name
            // Loading into a recycled view replaces that view's earlier Glide request, so an old
            // image does not land in a reused cell.
            Glide.with(itemView.context).load(service.image_url).into(itemView.ivServiceImage)
        }
    }
}
