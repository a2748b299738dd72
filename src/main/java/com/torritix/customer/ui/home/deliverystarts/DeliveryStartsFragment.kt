package com.torritix.customer.ui.home.deliverystarts

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.torritix.customer.R
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.ui.home.complete_ride.CompleteRideFragment
import com.torritix.customer.ui.home.invoice.InvoiceFragment
import com.torritix.customer.utils.AppUtils
import com.torritix.customer.webservices.models.TrackingModel
import com.torritix.customer.webservices.models.nearestroad.RoadItem
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.AppSocket
import com.torritix.utilities.CategoryId
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.DialogIndeterminate
import com.torritix.utilities.Events
import com.torritix.utilities.LocaleManager
import com.torritix.utilities.MapUtils
import com.torritix.utilities.OrderStatus
import com.torritix.utilities.StatusCode
import com.torritix.utilities.constants.ORDER
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.Gson
import io.socket.client.Socket
import kotlinx.android.synthetic.main.fragment_delivery_starts.*
import org.json.JSONObject
import java.util.HashMap
import kotlin.jvm.internal.Ref

/**
 * Live delivery of an accepted order: the driver, the status texts, the driver marker and route
 * on the home map, and cancel with a reason. The order arrives as JSON under ORDER.
 */
class DeliveryStartsFragment : Fragment(), DeliveryStartsContract.View {

    var order: Order? = null

    /**
     * True between onPause and onResume; socket work is skipped meanwhile.
     */
    @Volatile
    var isPaused = false

    /**
     * Last known driver position.
     */
    var sourceLatLong = LatLng(0.0, 0.0)

    val presenter = DeliveryStartsPresenter()

    /**
     * The points the driver has passed since the trip started.
     */
    val fullTrackArray = ArrayList<LatLng>()

    private val cancelReason = Ref.ObjectRef<String>()
    private val handler = Handler(Looper.getMainLooper())
    private val orderEventListener = OrderEventListener(this)
    private val onSocketConnectedListener = OnSocketConnectedListener(this)
    private val checkOrderStatusRunnable = Runnable { checkOrderStatus() }
    private var dialogIndeterminate: DialogIndeterminate? = null
    private var driverMarker: Marker? = null
    private var trackLine: Polyline? = null
    private var routeLine: Polyline? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery_starts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(activity)
        order = Gson().fromJson(arguments?.getString(ORDER), Order::class.java)
        cancelReason.element = ""
        setData()
        setListeners()
        // Refreshes the order, whose driver details may have changed since it was passed here.
        if (CheckNetworkConnection.isOnline(activity))
            presenter.onGoingOrderApi()
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        AppSocket.get().on(Events.ORDER_EVENT, orderEventListener)
        AppSocket.get().on(Socket.EVENT_CONNECT, onSocketConnectedListener)
        // Events missed while paused are caught up by an immediate status check.
        restartCheckIdleTimer(0)
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        AppSocket.get().off(Events.ORDER_EVENT, orderEventListener)
        AppSocket.get().off(Socket.EVENT_CONNECT, onSocketConnectedListener)
        handler.removeCallbacks(checkOrderStatusRunnable)
    }

    override fun onDestroyView() {
        presenter.detachView()
        handler.removeCallbacksAndMessages(null)
        // The driver and the routes belong to this screen only, not to the shared map.
        driverMarker?.remove()
        trackLine?.remove()
        routeLine?.remove()
        super.onDestroyView()
    }

    private fun setData() {
        tvDriverName.text = order?.driver?.name
        Glide.with(this)
            .load(order?.driver?.profile_pic_url)
            .apply(RequestOptions().transforms(CircleCrop()).placeholder(R.drawable.ic_bg_menu))
            .into(ivDriverImage)
        tvServiceName.text = order?.brand?.category_name ?: order?.brand?.brand_name
        when (order?.order_status) {
            OrderStatus.CONFIRMED -> tv_driver_status.text = getString(R.string.driver_accepted_request)
            OrderStatus.ONGOING -> {
                tvCancel.visibility = View.GONE
                tv_driver_status.text = getString(R.string.driver_is_on_the_way)
            }
            OrderStatus.REACHED -> {
                tvCancel.visibility = View.GONE
                tv_driver_status.text = getString(R.string.driver_reached)
            }
        }
    }

    private fun setListeners() {
        tvCancel.setOnClickListener {
            llCancelReasons.visibility = if (llCancelReasons.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        // Each listener clears the other three boxes and re-checks its own, the last box passed.
        cbChangePlan.setOnCheckedChangeListener(ChangePlanCheckListener(cbEstimatedTimeLong, cbDriverLate, cbOther, cbChangePlan, cancelReason))
        cbDriverLate.setOnCheckedChangeListener(DriverLateCheckListener(cbChangePlan, cbEstimatedTimeLong, cbOther, cbDriverLate, cancelReason))
        cbEstimatedTimeLong.setOnCheckedChangeListener(EstimatedTimeLongCheckListener(cbDriverLate, cbChangePlan, cbOther, cbEstimatedTimeLong, cancelReason))
        cbOther.setOnCheckedChangeListener(OtherCheckListener(cbChangePlan, cbDriverLate, cbEstimatedTimeLong, cbOther, cancelReason))
        tvSubmitCancel.setOnClickListener {
            cancelOrder()
        }
    }

    private fun cancelOrder() {
        // Unchecking keeps the last reason, so a box must still be checked.
        val checked = cbChangePlan.isChecked || cbDriverLate.isChecked || cbEstimatedTimeLong.isChecked || cbOther.isChecked
        if (!checked || cancelReason.element.isNullOrEmpty()) {
            Toast.makeText(activity, getString(R.string.cancellation_reason_validation_text), Toast.LENGTH_SHORT).show()
            return
        }
        if (CheckNetworkConnection.isOnline(activity)) {
            val map = HashMap<String?, String?>()
            map["order_id"] = order?.order_id.toString()
            map["cancel_reason"] = cancelReason.element
            presenter.requestCancelApiCall(map)
        } else {
            CheckNetworkConnection.showNetworkError(rootView)
        }
    }

    /**
     * Schedules the next order status check after delay ms, dropping any pending one. Order events
     * restart it with 10000, so the check only runs while the socket stays quiet. Callable from
     * socket threads.
     */
    fun restartCheckIdleTimer(delay: Long) {
        handler.removeCallbacks(checkOrderStatusRunnable)
        handler.postDelayed(checkOrderStatusRunnable, delay)
    }

    /**
     * Asks the server for the order's status; CheckOrderStatusAck applies the answer.
     */
    private fun checkOrderStatus() {
        if (isPaused) return
        val data = JSONObject()
        data.put("order_id", order?.order_id)
        AppSocket.get().emit(Events.CHECK_ORDER_STATUS, data, CheckOrderStatusAck(this))
        restartCheckIdleTimer(IDLE_CHECK_INTERVAL)
    }

    /**
     * Opens the bill of the completed order: the fare breakdown for rides (freight and tow), the
     * invoice for supplies. The booking screens and this one are popped first.
     */
    fun openInvoiceFragment(orderJson: String) {
        val completedOrder = Gson().fromJson(orderJson, Order::class.java)
        val fragment = when (completedOrder?.brand?.category_id) {
            CategoryId.FREIGHT, CategoryId.FREIGHT_2, CategoryId.TOW -> CompleteRideFragment()
            else -> InvoiceFragment()
        }
        val bundle = Bundle()
        bundle.putString(ORDER, orderJson)
        fragment.arguments = bundle
        fragmentManager?.popBackStack("backstack", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fragmentManager?.beginTransaction()?.replace(R.id.container, fragment)
            ?.addToBackStack("backstack")?.commitAllowingStateLoss()
    }

    /**
     * Every booking screen was added under "backstack", so popping it shows the services again.
     */
    fun openServiceFragment() {
        fragmentManager?.popBackStack("backstack", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun onApiSuccess(response: List<Order?>?) {
        val ongoing = response?.firstOrNull { it?.order_id == order?.order_id } ?: return
        order = ongoing
        setData()
    }

    override fun snappedPoints(response: MutableList<RoadItem?>?, trackingModel: TrackingModel) {
        val location = response?.firstOrNull()?.location
        // Without a road point the driver is shown where the event put him.
        val position = if (location?.latitude != null && location.longitude != null)
            LatLng(location.latitude ?: 0.0, location.longitude ?: 0.0)
        else
            LatLng(trackingModel.latitude ?: 0.0, trackingModel.longitude ?: 0.0)
        sourceLatLong = position
        fullTrackArray.add(position)
        moveDriverMarker(position)
        drawTrack()
        val destination = getDestination() ?: return
        presenter.drawPolyLine(position.latitude, position.longitude, destination.latitude, destination.longitude,
            "YOUR_GOOGLE_MAPS_API_KEY", LocaleManager.getLanguage(activity))
    }

    /**
     * The customer's drop-off, or the pickup for orders with no drop-off.
     */
    private fun getDestination(): LatLng? {
        val lat = order?.dropoff_latitude ?: order?.pickup_latitude
        val lng = order?.dropoff_longitude ?: order?.pickup_longitude
        return if (lat != null && lng != null) LatLng(lat, lng) else null
    }

    /**
     * The home map, once it is ready.
     */
    private fun homeMap(): GoogleMap? {
        val home = activity as? HomeActivity ?: return null
        return if (home.isMapReady()) home.googleMapHome else null
    }

    private fun moveDriverMarker(position: LatLng) {
        val map = homeMap() ?: return
        val marker = driverMarker
        if (marker == null) {
            driverMarker = map.addMarker(MarkerOptions().position(position).title(order?.driver?.name))
        } else {
            // Glides from the shown position to the new one in one second.
            handler.post(AnimateMarkerRunnable(SystemClock.uptimeMillis(), LinearInterpolator(), 1000,
                position, marker.position, marker, handler, false))
        }
    }

    private fun drawTrack() {
        val map = homeMap() ?: return
        trackLine?.remove()
        trackLine = map.addPolyline(PolylineOptions().addAll(fullTrackArray))
    }

    /**
     * Draws the Directions route and shows its duration in tvTime.
     */
    override fun polyLine(jsonRootObject: JSONObject?) {
        val routes = jsonRootObject?.optJSONArray("routes")
        if (routes == null || routes.length() == 0 || view == null) return
        val route = routes.getJSONObject(0)
        val legs = route.optJSONArray("legs")
        if (legs != null && legs.length() > 0) {
            tvTime.text = legs.getJSONObject(0).optJSONObject("duration")?.optString("text")
        }
        val points = MapUtils.decodePolyline(route.getJSONObject("overview_polyline").getString("points"))
        val map = homeMap() ?: return
        routeLine?.remove()
        routeLine = map.addPolyline(PolylineOptions().addAll(points))
    }

    override fun onCancelApiSuccess() {
        Toast.makeText(activity, getString(R.string.order_cancelled), Toast.LENGTH_LONG).show()
        openServiceFragment()
    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    override fun apiFailure() {
        showSWWerror(rootView)
    }

    override fun handleApiError(code: Int?, error: String?) {
        // An unauthorized response logs the user out instead of showing the error.
        if (code == StatusCode.UNAUTHORIZED) {
            AppUtils.logout(activity as Activity)
        } else
            showSnack(rootView, error.toString())
    }

    companion object {
        /**
         * How long the socket may stay quiet before the order status is checked again.
         */
        const val IDLE_CHECK_INTERVAL = 10000L
    }
}
