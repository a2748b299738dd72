/*
 * Shows one e-token booking and keeps it current while the screen is visible. The order arrives as
 * JSON in the "data" intent extra and is parsed into the `order` field. Every rendering step,
 * listener, cancel request and track hand-off reads that field. Each resume asks the presenter for
 * fresh details and subscribes to socket order events. Each pause unsubscribes, so live updates
 * reach the screen only between onResume and onPause. Presenter callbacks and socket events both
 * replace `order`, redraw the view, and show or remove the footer and the confirmation fragment.
 */
package com.torritix.customer.ui.menu.bookings.upcoming

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.torritix.customer.R
import com.torritix.customer.ui.menu.bookings.BookingContract
import com.torritix.customer.ui.menu.bookings.BookingsPresenter
import com.torritix.customer.ui.menu.bookings.upcoming.confirmorder.OrderConfirmationFragment
import com.torritix.customer.ui.menu.bookings.upcoming.track.TrackActivity
import com.torritix.customer.utils.AppUtils
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.AppSocket
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.DateUtils
import com.torritix.utilities.DialogIndeterminate
import com.torritix.utilities.Events
import com.torritix.utilities.MapUtils
import com.torritix.utilities.OrderEventType
import com.torritix.utilities.OrderStatus
import com.torritix.utilities.StatusCode
import com.torritix.utilities.basearc.BaseView
import com.torritix.utilities.constants.ORDER
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import com.google.gson.Gson

import io.socket.emitter.Emitter

import java.util.ArrayList
import java.util.HashMap

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import kotlinx.android.synthetic.main.activity_etoken_booking_detail.*

import org.json.JSONObject

/**
 * Acts as the presenter's view. The presenter answers through onOrderDetailsSuccess,
 * onCancelApiSuccess, apiFailure and handleApiError, while onApiSuccess and showLoader do nothing
 * here.
 */
class ETokenBookingDetailActivity : AppCompatActivity(), BookingContract.View {


    private lateinit var dialogIndeterminate: DialogIndeterminate
    /**
     * Replaced whole by each details response, which may itself be null, and by socket events
     * whose order_id matches the current one.
     */
    private var order: Order? = null
    /**
     * Kept so the stop branch of animateReloadButton can cancel the same animation it started.
     */
    var rotateAnimation: RotateAnimation? = null
    private val presenter = BookingsPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_etoken_booking_detail)
        // Attached before the first details request in onResume and detached again in onDestroy.
        presenter.attachView(this as BaseView)
        dialogIndeterminate = DialogIndeterminate(this)
        // Gson yields null for a null string, so a missing extra leaves `order` null and later
        // requests use order id 0.
        order = Gson().fromJson(intent.getStringExtra("data"), Order::class.java)
        setBookingData()
        setListeners()
        // The footer stays hidden until a details response reports ONGOING or CONFIRMED.
        llFooter.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume picks up status changes that happened while the screen was
        // paused.
        orderDetailsApiCall()
        AppSocket.get().on(Events.ORDER_EVENT, orderEventListener)
    }



    override fun onPause() {
        super.onPause()
        AppSocket.get().off(Events.ORDER_EVENT, orderEventListener)
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    private fun setBookingData() {
        // Centre-crops the static map and rounds its corners with radius 8 and margin 0.
        val requestOptions: RequestOptions =
            RequestOptions().transforms(CenterCrop(), RoundedCornersTransformation(8, 0))
        // Starts from the pickup point. A present dropoff latitude that truncates to 0 keeps
        // pickup, for example 0.4, while 51.5 truncates to 51 and switches to the dropoff point.
        var lat = order?.pickup_latitude ?: 0.0
        var lng = order?.pickup_longitude ?: 0.0
        if (order == null || order?.dropoff_latitude == null || order?.dropoff_latitude?.toInt() != 0) {
            lat = order?.dropoff_latitude ?: 0.0
            lng = order?.dropoff_longitude ?: 0.0
        }
        Glide.with(this)
            .load(MapUtils.getStaticMapWithMarker(this, lat, lng))
            .apply(requestOptions)
            .into(ivMap)

        tvDateTime.text = DateUtils.getFormattedTimeForBooking(order?.order_timings ?: "")
        // A missing payment type falls back to "0" before it is mapped to a string resource.
        val paymentType = order?.payment?.payment_type ?: "0"
        val paymentStringId = AppUtils.getPaymentStringId(paymentType)
        // Payment label and quantity are joined by a middle dot.
        tvPaymentTypeAmount.text = "${getString(paymentStringId)} \u00b7 ${order?.payment?.product_quantity}"
        tvBookingId.text = "Id:${order?.payment?.transaction_id}"
        // A booking still looking for a driver reads as in the list; any status not listed here,
        // including null, is shown as cancelled.
        tvBookingStatus.text = when (order?.order_status) {
            OrderStatus.SEARCHING -> getString(R.string.menu_status_searching)
            OrderStatus.SERVICE_COMPLETE,
            OrderStatus.CUSTOMER_CONFIRM_ETOKEN -> getString(R.string.completed)
            OrderStatus.SCHEDULED,
            OrderStatus.DRIVER_PENDING,
            OrderStatus.DRIVER_APPROVED -> getString(R.string.Scheduled)
            OrderStatus.CUSTOMER_CONFIRMATION_PENDING_ETOKEN -> getString(R.string.ongoing)
            OrderStatus.ONGOING -> getString(R.string.ongoing)
            OrderStatus.CONFIRMED -> getString(R.string.confirmed)
            OrderStatus.REACHED -> getString(R.string.reached)
            OrderStatus.C_TIMEOUT_ETOKEN -> getString(R.string.timeout)
            else -> getString(R.string.cancelled)
        }
        // Uses the pickup address when the dropoff address is null or empty.
        tvDropOffLocation.text = if (order?.dropoff_address.isNullOrEmpty()) order?.pickup_address else order?.dropoff_address
        tvBrand.text = order?.brand?.brand_name
        tvProduct.text = "${order?.brand?.name} x ${order?.payment?.product_quantity}"
    }

    /**
     * Called only from onOrderDetailsSuccess, so socket updates leave the driver row as the last
     * details response set it.
     */
    private fun setDriverData() {
        if (order?.driver == null) {
            tvDriverName.visibility = View.GONE
            ivProfilePic.visibility = View.GONE
            ivCall.visibility = View.GONE
        } else {
            tvDriverName.visibility = View.VISIBLE
            ivProfilePic.visibility = View.VISIBLE
            ivCall.visibility = View.VISIBLE
            // The circle crop shows the driver's photo round, and the placeholder shows until it
            // loads.
            val requestOptions =
                RequestOptions().transforms(CircleCrop()).placeholder(R.drawable.ic_bg_menu)
            Glide.with(this)
                .load(order?.driver?.profile_pic_url)
                .apply(requestOptions)
                .into(ivProfilePic)
            tvDriverName.text = order?.driver?.name
        }

    }

    private fun setListeners() {
        tvBack.setOnClickListener {
            onBackPressed()
        }
        ivCall.setOnClickListener {
            callDriver()
        }

        ivReload.setOnClickListener {
            orderDetailsApiCall()
        }

        tvCancel.setOnClickListener {
            showCancellationDialog()
        }

        tvTrackOrder.setOnClickListener {
            val intent = Intent(this, TrackActivity::class.java)
            // Hands the current `order` to the tracking screen as JSON under the ORDER key.
            intent.putExtra(ORDER, Gson().toJson(order))
            startActivity(intent)
        }
    }

    private fun callDriver() {
        val dial = order?.driver?.phone_number.toString()
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        val callIntent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", dial, null))
        startActivity(callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    /**
     * When offline, only a network error is shown and the reload icon does not spin. When online,
     * it spins until one of the presenter callbacks stops it.
     */
    private fun orderDetailsApiCall() {
        if (CheckNetworkConnection.isOnline(this)) {
            animateReloadButton(true)
            // Uses id 0 when the order or its id is null.
            presenter.getOrderDetails(order?.order_id?.toLong() ?: 0L)
        } else {
            CheckNetworkConnection.showNetworkError(rootView)
        }
    }

    override fun onApiSuccess(listBookings: ArrayList<Order>) {

    }

    /**
     * The response replaces `order` even when it is null, then the booking and driver data are
     * redrawn.
     */
    override fun onOrderDetailsSuccess(response: Order?) {
        animateReloadButton(false)
        order = response
        setBookingData()
        setDriverData()
        // Brand and product become visible only after a details response has arrived.
        tvBrand.visibility = View.VISIBLE
        tvProduct.visibility = View.VISIBLE
        // Cancel and track in the footer are offered only for ONGOING or CONFIRMED. A pending
        // customer confirmation opens the confirmation fragment instead, and any other status
        // removes all fragments.
        if (response?.order_status == OrderStatus.ONGOING || response?.order_status == OrderStatus.CONFIRMED) {
            llFooter.visibility = View.VISIBLE
            clearAllFragments()
        } else if (response?.order_status == OrderStatus.CUSTOMER_CONFIRMATION_PENDING_ETOKEN) {
            llFooter.visibility = View.GONE
            openOrderConfirmationFragment()
        } else {
            llFooter.visibility = View.GONE
            clearAllFragments()
        }
    }

    private fun clearAllFragments() {
        /**
         * Clear all fragments in fragment manager
         */
        for (fragment in supportFragmentManager.fragments) {
            // Each fragment is removed in its own transaction. Allowing state loss lets this run
            // from network and socket callbacks even after the state has been saved.
            supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
    }

    override fun onCancelApiSuccess() {
        Toast.makeText(this, R.string.order_cancelled, Toast.LENGTH_LONG).show()
        // Closes the screen once the cancellation is accepted.
        finish()
    }

    override fun apiFailure() {
        animateReloadButton(false)
        showSWWerror(rootView)
    }

    override fun showLoader(isLoading: Boolean) {

    }

    override fun handleApiError(code: Int?, error: String?) {
        animateReloadButton(false)
        // An unauthorized response logs the user out. Any other error shows its message, or an
        // empty snack when there is none.
        if (code != null && code == StatusCode.UNAUTHORIZED) {
            AppUtils.logout(this)
        } else {
            showSnack(rootView, error ?: "")
        }
    }

    /**
     * from here cancellation reason dialog
     */

    private fun showCancellationDialog() {
        // The dialog can be dismissed by back or by an outside touch without sending anything.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(R.layout.dialog_cancel_reason)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val etMessage = dialog.findViewById<EditText>(R.id.etMessage)
        val tvSubmit = dialog.findViewById<TextView>(R.id.tvSubmit)
        tvSubmit.setOnClickListener {
            // The trimmed reason must be non-empty. It is sent with the order id as "order_id" and
            // "cancel_reason".
            if (etMessage.text.toString().trim().isNotEmpty()) {
                val params: HashMap<String, String> = HashMap()
                params["order_id"] = order?.order_id.toString()
                params["cancel_reason"] = etMessage.text.toString().trim()
                // The dialog closes only once the request is sent. When offline it stays open so
                // the user can retry.
                if (CheckNetworkConnection.isOnline(this)) {
                    presenter.requestCancelApiCall(params)
                    dialog.dismiss()
                }else{
                    CheckNetworkConnection.showNetworkError(rootView)
                }
            } else {
                Toast.makeText(this, getString(R.string.cancellation_reason_validation_text), Toast.LENGTH_SHORT).show()
            }
        }
        dialog.show()
        // Runs after show() so the window takes the full screen width with the height of its
        // content.
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }


    /**
     * Each start builds a new rotation about the icon's centre: one turn per 1000 ms, repeating
     * without end after a 100 ms offset. The icon is disabled while it spins, so no second reload
     * can start until a callback re-enables it.
     */
    private fun animateReloadButton(animate: Boolean) {
        if (animate) {
             rotateAnimation = RotateAnimation(0.0f,360.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f)
            rotateAnimation?.repeatCount = RotateAnimation.INFINITE
            rotateAnimation?.duration = 1000L
            rotateAnimation?.startOffset = 100L
            rotateAnimation?.interpolator = AccelerateDecelerateInterpolator()
            ivReload.startAnimation(rotateAnimation)
            ivReload.isEnabled = false
        } else {
            ivReload.isEnabled = true
            rotateAnimation?.cancel()
            ivReload.clearAnimation()
        }
    }

    /**
     * Here socket and their functionality
     * start here
     *
     * */
    private val orderEventListener = Emitter.Listener { args ->
        runOnUiThread {
            val type = JSONObject(args[0].toString()).getString("type")

            when {
               type == OrderEventType.CUSTOMER_CONFIRMATION_PENDING_ETOKEN -> {
                   // A pending confirmation hides the footer, redraws the booking, and shows or
                   // replaces the confirmation fragment.
                   val orderJson = JSONObject(args[0].toString()).getJSONArray("order").get(0).toString()
                   val updatedOrder = Gson().fromJson(orderJson, Order::class.java)
                   if (order?.order_id == updatedOrder?.order_id) {
                       llFooter.visibility = View.GONE
                       order = updatedOrder
                       setBookingData()
                       openOrderConfirmationFragment()
                   }
               }
               // This branch compares the type with OrderStatus constants, not OrderEventType. It
               // refreshes the data and removes the confirmation fragment but leaves the footer as
               // it is.
               type == OrderStatus.SERVICE_COMPLETE || type == OrderStatus.CUSTOMER_CONFIRM_ETOKEN -> {
                   val orderJson =
                       JSONObject(args[0].toString()).getJSONArray("order").get(0).toString()
                   val updatedOrder = Gson().fromJson(orderJson, Order::class.java)
                   if (order?.order_id == updatedOrder?.order_id) {
                       order = updatedOrder
                       setBookingData()
                       clearAllFragments()
                   }
               }
               // An ongoing event refreshes only the booking data and leaves the footer and
               // fragments unchanged.
               type == OrderEventType.ONGOING -> {
                   val orderJson = JSONObject(args[0].toString()).getJSONArray("order").get(0).toString()
                    val updatedOrder = Gson().fromJson(orderJson, Order::class.java)
                   if (order?.order_id == updatedOrder?.order_id) {
                       order = updatedOrder
                       setBookingData()
                   }                }
                type == OrderEventType.DRIVER_RATED_SERVICE -> {
                    // nothing to update for a driver rating
                }
                else -> {
                    // Any other event type removes all fragments, whichever order it concerns.
                    clearAllFragments()
                }
            }
        }
    }


    private fun openOrderConfirmationFragment() {
        val fragment: Fragment = OrderConfirmationFragment()
        val data = Bundle()
        // The fragment receives the current order as JSON under the ORDER key.
        data.putString(ORDER, Gson().toJson(order))
        fragment.arguments = data
        // replace() keeps a single confirmation fragment in the container when this is called
        // again for repeated events. The answer may come after the state is saved.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
    }
}
