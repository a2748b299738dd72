package com.torritix.customer.ui.menu.bookings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torritix.customer.R
import com.torritix.customer.utils.AppUtils
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.DateUtils
import com.torritix.utilities.OrderStatus

import kotlinx.android.synthetic.main.item_bookings.view.*

import java.util.ArrayList

/**
 * Rows of one bookings tab: date, status, service and address of each order.
 */
class BookingsAdapter(
    private val bookingsList: ArrayList<Order>,
    private val listener: OnBookingClickListener
) : RecyclerView.Adapter<BookingsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bookings, parent, false))
    }

    override fun getItemCount(): Int = bookingsList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(bookingsList[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The position is read at tap time, so a recycled row opens the order it shows.
            itemView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) listener.onBookingClicked(bookingsList[adapterPosition])
            }
        }

        fun onBind(order: Order) {
            with(itemView) {
                tvDateTime.text = DateUtils.getFormattedTimeForBooking(order.order_timings ?: "")
                tvBookingStatus.text = context.getString(getStatusStringId(order.order_status))
                tvService.text = "${order.brand?.brand_name ?: ""} \u00b7 ${order.brand?.name ?: ""} x ${order.payment?.product_quantity ?: ""}"
                tvPaymentType.text = context.getString(AppUtils.getPaymentStringId(order.payment?.payment_type ?: "0"))
                // The drop-off address, or the pickup one when there is none.
                tvAddress.text = if (order.dropoff_address.isNullOrEmpty()) order.pickup_address else order.dropoff_address
            }
        }
    }

    /**
     * The same labels as the booking detail screen, plus one for an order still waiting for a
     * driver; any other status reads as cancelled.
     */
    private fun getStatusStringId(status: String?): Int {
        return when (status) {
            OrderStatus.SEARCHING -> R.string.menu_status_searching
            OrderStatus.SERVICE_COMPLETE,
            OrderStatus.CUSTOMER_CONFIRM_ETOKEN -> R.string.completed
            OrderStatus.SCHEDULED,
            OrderStatus.DRIVER_PENDING,
            OrderStatus.DRIVER_APPROVED -> R.string.Scheduled
            OrderStatus.CUSTOMER_CONFIRMATION_PENDING_ETOKEN,
            OrderStatus.ONGOING -> R.string.ongoing
            OrderStatus.CONFIRMED -> R.string.confirmed
            OrderStatus.REACHED -> R.string.reached
            OrderStatus.C_TIMEOUT_ETOKEN -> R.string.timeout
            else -> R.string.cancelled
        }
    }

    interface OnBookingClickListener {
        fun onBookingClicked(order: Order)
    }
}
