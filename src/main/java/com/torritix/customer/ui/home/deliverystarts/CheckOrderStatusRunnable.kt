/*
 * Applies a checked order status on the UI thread. A completed service opens the invoice, and
 * reached or ongoing update the driver status text. Either cancellation returns to the service
 * screen with a toast, and anything else, including a null order, is logged.
 */
package com.torritix.customer.ui.home.deliverystarts

import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.torritix.customer.R
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.Logger
import com.torritix.utilities.OrderStatus

class CheckOrderStatusRunnable(private val ack: CheckOrderStatusAck, private val orderModel: Order?, private val orderJson: String): Runnable {
    override fun run() {
        val status = orderModel?.order_status


        if (status == OrderStatus.SERVICE_COMPLETE) {
            // Passes the raw result JSON rather than the parsed Order.
            ack.fragment.openInvoiceFragment(orderJson)
        } else if(status == OrderStatus.REACHED){
            // A fragment without a view (on the back stack) has nothing to update.
            ack.fragment.view?.findViewById<TextView>(R.id.tv_driver_status)?.text = ack.fragment.getString(R.string.driver_reached)
        }
        else if(status == OrderStatus.ONGOING){
            // Once the driver is on the way, the cancel option is hidden.
            ack.fragment.view?.findViewById<TextView>(R.id.tvCancel)?.visibility = View.GONE
            ack.fragment.view?.findViewById<TextView>(R.id.tv_driver_status)?.text = ack.fragment.getString(R.string.driver_is_on_the_way)
        }
        else if(status == OrderStatus.DRIVER_CANCELLED){
            // Driver and customer cancellations differ only in the toast message.
            ack.fragment.openServiceFragment()
            Toast.makeText(ack.fragment.activity, ack.fragment.getString(R.string.ongoing_request_cancelled_by_driver), Toast.LENGTH_LONG).show()
        }
        else if(status == OrderStatus.CUSTOMER_CANCEL){
            ack.fragment.openServiceFragment()
            Toast.makeText(ack.fragment.activity, ack.fragment.getString(R.string.request_was_cancelled), Toast.LENGTH_LONG).show()
        }
        else {
            // Unknown statuses leave the screen unchanged.
            Logger.e("CUSTOMER_SINGLE_ORDER", "This status not handeled :${orderModel?.order_status}")
        }
    }

}
