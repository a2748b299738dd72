/*
 * Applies one order socket event on the UI thread, branching on its type field. A finished service
 * opens the invoice. A current-order update moves the source point, requests road points and sets
 * status texts. A driver cancellation returns to the service screen, and a start event refills the
 * fragment's full track.
 */
package com.torritix.customer.ui.home.deliverystarts

import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.torritix.customer.R
import com.torritix.customer.webservices.models.TrackingModel
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.OrderEventType
import com.torritix.utilities.OrderStatus
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

class OrderEventRunnable(private val listener: OrderEventListener, private val args: Array<out Any?>) : Runnable {

    override fun run() {

        // A payload lacking a type key makes getString throw JSONException.
        val type = JSONObject(args[0].toString()).getString("type")


        if (type == OrderEventType.SERVICE_COMPLETE) {
            val json = JSONObject(args[0].toString())
            val orders = json.getJSONArray("order")
            // Only the first entry of the order array is used, and it is passed on as raw JSON
            // text.
            val orderJson = orders.get(0).toString()

            val order = Gson().fromJson(orderJson, Order::class.java)
            // Events for another order are ignored, and a paused fragment does not navigate.
            if (order.order_id == listener.fragment.order?.order_id) {
                if(!listener.fragment.isPaused)
                    listener.fragment.openInvoiceFragment(orderJson)
            }
        } else if (type == OrderEventType.CURRENT_ORDERS) {

            // The whole payload is read as a TrackingModel here, not an order array.
            val order = Gson().fromJson(args[0].toString(), TrackingModel::class.java)
            if (order?.order_id == listener.fragment.order?.order_id) {
                if(!listener.fragment.isPaused) {
                    // Missing coordinates become 0.0, so the source point falls back to latitude
                    // 0, longitude 0.
                    listener.fragment.sourceLatLong = LatLng(order?.latitude?:0.0, order?.longitude?:0.0)
                    listener.fragment.presenter.getRoadPoints(order, "YOUR_GOOGLE_MAPS_API_KEY")
                    // Statuses other than the three below change no text, though the source point
                    // and road points are already updated.
                    when {
                        order?.order_status == OrderStatus.CONFIRMED -> {
                            listener.fragment.requireView().findViewById<TextView>(R.id.tv_driver_status).text = listener.fragment.getString(R.string.driver_accepted_request)
                            listener.fragment.requireView().findViewById<TextView>(R.id.tvTime).visibility = View.VISIBLE
                        }
                        order?.order_status == OrderStatus.ONGOING -> {
                            // When my_turn is not "1", the status shows the nearby-order text and
                            // the time is hidden with INVISIBLE, which keeps its layout space.
                            if(order.my_turn == "1") {
                                listener.fragment.requireView().findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
                                listener.fragment.requireView().findViewById<TextView>(R.id.tv_driver_status).text = listener.fragment.getString(R.string.driver_is_on_the_way)
                                listener.fragment.requireView().findViewById<TextView>(R.id.tvTime).visibility = View.VISIBLE
                            }else {
                                listener.fragment.requireView().findViewById<TextView>(R.id.tv_driver_status).text = listener.fragment.getString(R.string.driver_completing_nearby_order)
                                listener.fragment.requireView().findViewById<TextView>(R.id.tvTime).visibility = View.INVISIBLE
                            }
                        }
                        order?.order_status == OrderStatus.REACHED -> {
                            listener.fragment.requireView().findViewById<TextView>(R.id.tv_driver_status).text = listener.fragment.getString(R.string.driver_reached)
                            listener.fragment.requireView().findViewById<TextView>(R.id.tvTime).visibility = View.VISIBLE
                        }
                    }
                }
            }
        } else if (type == OrderStatus.DRIVER_CANCELLED) {
            listener.fragment.openServiceFragment()
            Toast.makeText(listener.fragment.activity,
                    listener.fragment.getString(R.string.ongoing_request_cancelled_by_driver),
                    Toast.LENGTH_LONG).show()
        } else if (type == OrderStatus.START_ORDERS){
            // Cleared first so the track holds only this event's points.
            listener.fragment.fullTrackArray.clear()
            val order = Gson().fromJson(args[0].toString(), TrackingModel::class.java)
            listener.fragment.sourceLatLong = LatLng(order?.latitude?:0.0, order?.longitude?:0.0)
            listener.fragment.presenter.getRoadPoints(order, "YOUR_GOOGLE_MAPS_API_KEY")
            val json = JSONObject(args[0].toString())
            // start_track is read as text and parsed into an array; each item needs latitude and
            // longitude values readable as numbers, or getDouble throws.
            val startTrackJson = json.getString("start_track")

            val track = JSONArray(startTrackJson)

            // For example, three items add three LatLng points and the log line reports 3.
            for (i in 0 until track.length()) {
                val item = track.getJSONObject(i)
                listener.fragment.fullTrackArray.add(LatLng(item.getDouble("latitude"), item.getDouble("longitude")))
            }
            Log.e("full : ", listener.fragment.fullTrackArray.size.toString())

        }

    }
}
