package com.torritix.customer.ui.menu.bookings.upcoming.track

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.torritix.customer.R
import com.torritix.customer.utils.AppUtils
import com.torritix.customer.webservices.models.TrackingModel
import com.torritix.customer.webservices.models.nearestroad.RoadItem
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.AppSocket
import com.torritix.utilities.DialogIndeterminate
import com.torritix.utilities.Events
import com.torritix.utilities.LocaleManager
import com.torritix.utilities.MapUtils
import com.torritix.utilities.OrderEventType
import com.torritix.utilities.StatusCode
import com.torritix.utilities.constants.ORDER
import com.torritix.utilities.constants.ZOOM_LEVEL
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.Gson

import io.socket.emitter.Emitter

import kotlinx.android.synthetic.main.activity_track.*

import org.json.JSONObject

/**
 * Tracks one order on a map: its pickup and drop-off, the driving route between them and the
 * driver's position as the socket reports it, snapped to the road.
 */
class TrackActivity : AppCompatActivity(), TrackContract.View, OnMapReadyCallback {

    private val presenter = TrackPresenter()
    private var dialogIndeterminate: DialogIndeterminate? = null
    private var order: Order? = null
    private var map: GoogleMap? = null
    private var driverMarker: Marker? = null
    private var routeLine: Polyline? = null
    // The driver's last reported position; null until the socket sends one.
    private var driverLatLng: LatLng? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track)
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(this)
        order = Gson().fromJson(intent.getStringExtra(ORDER), Order::class.java)
        tvBack.setOnClickListener { onBackPressed() }
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    override fun onResume() {
        super.onResume()
        // Driver positions are followed only while the screen is in front.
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

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        val pickup = getPickup()
        val dropOff = getDropOff()
        pickup?.let {
            googleMap.addMarker(MarkerOptions().position(it)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_m_location_pin)))
        }
        dropOff?.let {
            googleMap.addMarker(MarkerOptions().position(it)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_drop_location_mrkr)))
        }
        (dropOff ?: pickup)?.let { googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(it, ZOOM_LEVEL)) }
        drawRoute()
    }

    /**
     * The route runs from the pickup to the drop-off. An order with one point only gets its route
     * from the driver's position once that is known.
     */
    private fun drawRoute() {
        val destination = getDropOff() ?: getPickup() ?: return
        val origin = (if (getDropOff() != null) getPickup() else null) ?: driverLatLng ?: return
        presenter.drawPolyLine(origin.latitude, origin.longitude, destination.latitude, destination.longitude,
            GOOGLE_MAPS_KEY, LocaleManager.getLanguage(this))
    }

    // A point whose latitude truncates to 0 counts as missing, as on the booking detail screen.
    private fun getPickup(): LatLng? = order?.pickup_latitude?.takeIf { it.toInt() != 0 }
        ?.let { LatLng(it, order?.pickup_longitude ?: 0.0) }

    private fun getDropOff(): LatLng? = order?.dropoff_latitude?.takeIf { it.toInt() != 0 }
        ?.let { LatLng(it, order?.dropoff_longitude ?: 0.0) }

    override fun polyLine(jsonRootObject: JSONObject) {
        // The Directions reply comes through the presenter's own Retrofit, whose callback thread
        // is not always this one; the map is drawn on the UI thread.
        runOnUiThread {
            // The first route's overview line; a reply with no route draws nothing.
            val routes = jsonRootObject.optJSONArray("routes")
            if (routes != null && routes.length() > 0) {
                val encoded = routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points")
                routeLine?.remove()
                routeLine = map?.addPolyline(PolylineOptions().addAll(MapUtils.decodePolyline(encoded)))
            }
        }
    }

    override fun snappedPoints(response: List<RoadItem>, trackingModel: TrackingModel?) {
        // The road point when there is one, else the position as the driver sent it.
        val location = response.firstOrNull()?.location
        val position = if (location?.latitude != null && location.longitude != null)
            LatLng(location.latitude ?: 0.0, location.longitude ?: 0.0)
        else
            LatLng(trackingModel?.latitude ?: 0.0, trackingModel?.longitude ?: 0.0)
        val firstPosition = driverLatLng == null
        driverLatLng = position
        if (driverMarker == null) {
            driverMarker = map?.addMarker(MarkerOptions().position(position).title(order?.driver?.name))
        } else {
            driverMarker?.position = position
        }
        map?.animateCamera(CameraUpdateFactory.newLatLng(position))
        // An order with a single point gets its route once the driver is first seen.
        if (firstPosition && routeLine == null) drawRoute()
    }

    private val orderEventListener = Emitter.Listener { args ->
        runOnUiThread {
            val json = JSONObject(args[0].toString())
            // Only position reports for this order move the driver.
            if (json.optString("type") == OrderEventType.CURRENT_ORDERS) {
                val tracking = Gson().fromJson(args[0].toString(), TrackingModel::class.java)
                if (tracking?.order_id == order?.order_id) {
                    presenter.getRoadPoints(tracking, GOOGLE_MAPS_KEY)
                }
            }
        }
    }

    // These may also come from the Directions call's thread, so they run on the UI thread.
    override fun showLoader(isLoading: Boolean) {
        runOnUiThread { dialogIndeterminate?.show(isLoading) }
    }

    override fun apiFailure() {
        runOnUiThread { showSWWerror(rootView) }
    }

    override fun handleApiError(code: Int?, error: String?) {
        runOnUiThread {
            if (code == StatusCode.UNAUTHORIZED) {
                AppUtils.logout(this)
            } else {
                showSnack(rootView, error ?: "")
            }
        }
    }

    companion object {
        // The key the Maps calls carry, as elsewhere in the app.
        private const val GOOGLE_MAPS_KEY = "YOUR_GOOGLE_MAPS_API_KEY"
    }
}
