/*
 * Runs the home map screen: a three-column grid of services, the address under the map's centre
 * and a marker for each nearby driver. HomeActivity owns the map; onMapReady clears it and makes
 * this fragment the camera-idle listener. Each stop of the camera starts an address lookup on a
 * single background thread, loads the services while the list is still empty, asks the socket for
 * nearby drivers and rescales the existing markers. setDriversOnMap compares each driver list with
 * driverMarkers, adding, moving or removing markers. Tapping a service repeats homeApi with a
 * category id, and that reply builds the order and opens DropOffLocationFragment.
 */
package com.torritix.customer.ui.home.services

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.transition.Explode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.torritix.customer.R
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.ui.home.dropofflocation.DropOffLocationFragment
import com.torritix.customer.utils.AppUtils
import com.torritix.customer.webservices.models.ServiceRequestModel
import com.torritix.customer.webservices.models.homeapi.ServiceDetails
import com.torritix.utilities.AppSocket
import com.torritix.utilities.CheckNetworkConnection
import com.torritix.utilities.CommonEventTypes
import com.torritix.utilities.DialogIndeterminate
import com.torritix.utilities.Events
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.StatusCode
import com.torritix.utilities.constants.REQUEST_DISTANCE
import com.torritix.utilities.constants.SERVICES
import com.torritix.utilities.constants.ZOOM_LEVEL
import com.torritix.utilities.location.LocationProvider
import com.torritix.utilities.showSWWerror
import com.torritix.utilities.showSnack
import com.torritix.utilities.webservices.models.AppDetail
import com.torritix.utilities.webservices.models.Service
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnSuccessListener
import kotlinx.android.synthetic.main.fragment_services.*
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Home screen: the services, the address under the map's centre and the drivers near it.
 */
class ServicesFragment : Fragment(), ServicesContract.View, GoogleMap.OnCameraIdleListener,
    ServicesAdapter.OnServiceClickListener {

    /**
     * Attached in onViewCreated and detached in onDestroyView, so replies that arrive while there
     * is no view are not passed to this fragment.
     */
    val presenter = ServicesPresenter()

    /**
     * Address of the map's centre, set by AddressLookupRunnable.
     */
    var address: String? = ""

    /**
     * Driver icon at full size (px); markers get scaled copies.
     */
    var iconBitmap: Bitmap? = null
    /**
     * Every new driver marker gets a copy of iconBitmap scaled to this size, whatever size the
     * drawable decodes to.
     */
    val ICON_WIDTH = 60
    val ICON_HEIGHT = 60

    /**
     * The adapter is given this same list, so it is changed in place and then notified. While it
     * is empty, each camera stop asks homeApi for the services again.
     */
    private val services = ArrayList<Service>()
    /**
     * Keyed by the driver's user_detail_id. The entries are Marker objects on the current map, so
     * they are cleared whenever that map is cleared or the view goes away.
     */
    private val driverMarkers = HashMap<Int, Marker>()
    /**
     * Runs the rotate and remove animations on the UI thread; the same handler is passed to those
     * runnables.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single thread, so address lookups and scale jobs run one at a time in the order they were
     * queued. It is created per view and shut down with it.
     */
    private var executor: ExecutorService? = null
    private var dialogIndeterminate: DialogIndeterminate? = null
    /**
     * The last service tile tapped; its on-screen rect becomes the centre of the explode
     * transition once the category reply arrives.
     */
    private var tappedView: View? = null

    interface LatLngInterpolator {
        fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng

        /**
         * Straight blend that crosses the 180th meridian the short way.
         */
        class LinearFixed : LatLngInterpolator {
            /**
             * Latitude is blended linearly; longitude is blended along the shorter arc.
             */
            override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
                var lngDelta = b.longitude - a.longitude
                // Example: a.longitude 170, b.longitude -170 gives a delta of -340. That is over
                // 180, so 360 is added, giving 20. At fraction 0.5 the result is 180 rather than
                // 0, and LatLng wraps any value outside -180..180 back into range.
                if (Math.abs(lngDelta) > 180) lngDelta -= Math.signum(lngDelta) * 360
                return LatLng((b.latitude - a.latitude) * fraction + a.latitude, lngDelta * fraction + a.longitude)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_services, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        // A new executor for each view, because onDestroyView shut down the previous one and a
        // shut-down executor refuses new tasks.
        executor = Executors.newSingleThreadExecutor()
        dialogIndeterminate = DialogIndeterminate(activity)
        iconBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_m_location_pin)
        // Back on this screen the centre pin marks the address again.
        activity?.findViewById<ImageView>(R.id.ivMarker)?.visibility = View.VISIBLE
        // The address field outlives the view, so returning from the back stack shows the last
        // looked-up address at once.
        tvDropOffLocation.text = address
        rvServices.layoutManager = GridLayoutManager(activity, 3)
        rvServices.adapter = ServicesAdapter(services, this)
        ivMenu.setOnClickListener { (activity as HomeActivity).openMenu() }
        // When the map is not ready yet, nothing is drawn until HomeActivity calls onMapReady.
        if ((activity as HomeActivity).isMapReady()) onMapReady()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
        executor?.shutdownNow()
        driverMarkers.clear()
    }

    /**
     * Called by HomeActivity once its map is ready (or from onViewCreated when it already is).
     */
    fun onMapReady() {
        // HomeActivity may call this while the fragment has no view.
        if (view == null) return
        val map = (activity as HomeActivity).googleMapHome
        // Removes everything drawn on the shared map, including by other screens, so driverMarkers
        // must be emptied too or it would hold markers that are gone.
        map.clear()
        driverMarkers.clear()
        map.uiSettings.setAllGesturesEnabled(true)
        // Replaces any other camera-idle listener on the shared map.
        map.setOnCameraIdleListener(this)
        val target = map.cameraPosition.target
        // A target of exactly (0,0) is taken to mean the camera was never placed, so it is moved
        // to the device's location and that move leads to onCameraIdle. Otherwise the current
        // centre is loaded straight away.
        if (target.latitude == 0.0 && target.longitude == 0.0) moveToCurrentLocation() else onCameraIdle()
    }

    /**
     * Centres the map on the last known fix, or on the first update when there is none.
     */
    private fun moveToCurrentLocation() {
        (activity as HomeActivity).locationProvider.getLastKnownLocation(OnSuccessListener<Location> { location ->
            if (location != null) {
                // Moving the camera triggers onCameraIdle, which loads the address, services and
                // drivers for the new position.
                moveCamera(location.latitude, location.longitude)
            } else {
                // There is no last known fix, so updates are started just to get one position.
                val updates = LocationProvider.LocationUpdatesBuilder(activity).build()
                updates.startLocationUpdates(object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult?) {
                        // Stopped before the result is used, so only the first update moves the
                        // camera. A null result leaves the map where it is.
                        updates.stopLocationUpdates(this)
                        locationResult?.lastLocation?.let { moveCamera(it.latitude, it.longitude) }
                    }
                })
            }
        })
    }

    private fun moveCamera(latitude: Double, longitude: Double) {
        // The location answer may come after the view is destroyed.
        if (view == null) return
        (activity as HomeActivity).googleMapHome.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), ZOOM_LEVEL))
    }

    /**
     * The map stopped: look up the centre's address, load the services (once) and ask for the
     * drivers around it.
     */
    override fun onCameraIdle() {
        // The idle callback can still fire after the view is gone, when the executor is already
        // shut down.
        if (view == null) return
        val position = (activity as HomeActivity).googleMapHome.cameraPosition
        val target = position.target
        // The lookup runs on the executor thread, not the UI thread. Lookups for quick successive
        // stops run in order, so the last one queued finishes last.
        executor?.execute(AddressLookupRunnable(this, Geocoder(context), target.latitude, target.longitude))
        // Services load only until a reply fills the list. A failed or empty reply leaves it
        // empty, and the next stop tries again.
        if (services.isEmpty()) {
            // A null category id makes the presenter answer through onServicesSuccess.
            if (CheckNetworkConnection.isOnline(activity)) presenter.homeApiCall(target.latitude, target.longitude, null)
            else CheckNetworkConnection.showNetworkError(rootView)
        }
        // Socket event CommonEvent of type CustHomeMap; DriversAck gets the answer.
        val json = JSONObject()
        json.put("type", CommonEventTypes.HOME_MAP_DRIVERS)
        json.put("latitude", target.latitude)
        json.put("longitude", target.longitude)
        // The same radius that homeApi is given.
        json.put("distance", REQUEST_DISTANCE)
        AppSocket.get().emit(Events.COMMON_EVENT, json, DriversAck(this))
        // Driver markers shrink when zoomed out, down to half size.
        val scale = (position.zoom / ZOOM_LEVEL).coerceIn(0.5f, 1f)
        // One queued job per marker, all run on the single executor thread.
        for (marker in driverMarkers.values) executor?.execute(ScaleDownMarkerRunnable(this, scale, marker))
    }

    /**
     * New drivers get a marker, known ones glide and turn to their new place, and markers of
     * drivers no longer listed are hidden.
     */
    override fun setDriversOnMap(drivers: List<AppDetail>?) {
        // Called from onServicesSuccess and from network replies, which may arrive after the view
        // is gone or before the map is ready.
        if (view == null || !(activity as HomeActivity).isMapReady()) return
        val map = (activity as HomeActivity).googleMapHome
        // Ids of drivers in this list; any marker whose id is missing from it is removed after the
        // loop.
        val seen = HashSet<Int>()
        // A null list counts as no drivers, so every marker is removed.
        for (driver in drivers ?: listOf()) {
            // A driver without an id or coordinates is skipped and never added to seen, so an old
            // marker for that driver is removed.
            val id = driver.user_detail_id ?: continue
            val position = LatLng(driver.latitude ?: continue, driver.longitude ?: continue)
            seen.add(id)
            val marker = driverMarkers[id]
            if (marker == null) {
                val icon = Bitmap.createScaledBitmap(iconBitmap!!, ICON_WIDTH, ICON_HEIGHT, false)
                // Flat, so it lies on the map and turns with it; the marker's rotation then serves
                // as the driver's heading.
                driverMarkers[id] = map.addMarker(MarkerOptions().position(position).flat(true).icon(BitmapDescriptorFactory.fromBitmap(icon)))
            } else if (marker.position != position) {
                val start = marker.position
                val from = Location("").apply { latitude = start.latitude; longitude = start.longitude }
                val to = Location("").apply { latitude = position.latitude; longitude = position.longitude }
                // bearingTo gives the heading in degrees east of true north from the old point to
                // the new one. The marker turns from its current rotation to that heading over 500
                // ms, finishing halfway through the 1000 ms move.
                handler.post(RotateMarkerRunnable(SystemClock.uptimeMillis(), LinearInterpolator(), 500, from.bearingTo(to), marker.rotation, marker, handler))
                val animator = ValueAnimator.ofFloat(0f, 1f)
                animator.duration = 1000
                // Each animator frame passes its 0..1 fraction to LinearFixed, so a driver
                // crossing the 180th meridian glides the short way.
                animator.addUpdateListener(AnimateMarkerUpdateListener(LatLngInterpolator.LinearFixed(), start, position, marker))
                animator.start()
            }
        }
        // filter copies the keys first, so removing entries inside the loop does not change the
        // set being walked.
        for (id in driverMarkers.keys.filter { it !in seen }) {
            val marker = driverMarkers.remove(id) ?: continue
            // The marker leaves driverMarkers first, so a later list with that id adds a fresh
            // marker. The 300 ms animation has the same start and end, so the marker does not
            // move.
            handler.post(AnimateMarkerRunnable(SystemClock.uptimeMillis(), LinearInterpolator(), 300, marker.position, marker.position, marker, handler, true))
        }
    }

    /**
     * Reply to the homeApi call made without a category.
     */
    override fun onServicesSuccess(serviceDetails: ServiceDetails?) {
        (activity as HomeActivity).serviceDetails = serviceDetails
        services.clear()
        services.addAll(serviceDetails?.services ?: listOf())
        // Kept for the pricing screens, which read each service's percentage.
        SharedPrefs.with(activity).save(SERVICES, services)
        // Null-safe calls, because the reply may arrive after the view is destroyed.
        rvServices?.adapter?.notifyDataSetChanged()
        // The drivers in this reply are drawn right away, without waiting for the socket.
        setDriversOnMap(serviceDetails?.drivers)
    }

    /**
     * Loads the tapped service's brands; the order starts once they arrive.
     */
    override fun onServiceClick(service: Service, view: View) {
        // A service without a category id does nothing.
        val categoryId = service.category_id ?: return
        if (!CheckNetworkConnection.isOnline(activity)) {
            CheckNetworkConnection.showNetworkError(rootView)
            return
        }
        tappedView = view
        val target = (activity as HomeActivity).googleMapHome.cameraPosition.target
        // The same call with a category id; its reply goes to onCategoryDetailsSuccess.
        presenter.homeApiCall(target.latitude, target.longitude, categoryId)
    }

    /**
     * A new order at the map's centre, which is its drop-off (and the pickup until another is
     * chosen), then the address screen.
     */
    override fun onCategoryDetailsSuccess(categoryId: Int, serviceDetails: ServiceDetails?) {
        val home = activity as HomeActivity
        home.serviceDetails = serviceDetails
        val target = home.googleMapHome.cameraPosition.target
        // Both ends use address as last set by a finished lookup; that lookup may belong to an
        // earlier camera stop than the current target.
        home.serviceRequestModel = ServiceRequestModel(
            category_id = categoryId,
            pickup_latitude = target.latitude, pickup_longitude = target.longitude, pickup_address = address,
            dropoff_latitude = target.latitude, dropoff_longitude = target.longitude, dropoff_address = address
        )
        // The home screen bursts out from the tapped tile.
        val rect = Rect()
        tappedView?.getGlobalVisibleRect(rect)
        // Set before the transaction is committed, so it applies to this replace. If no tile was
        // tapped, the rect stays empty.
        exitTransition = Explode().apply { epicenterCallback = ViewRectEpicenterCallback(rect) }
        // On the back stack, so going back recreates this fragment's view and runs onViewCreated
        // again.
        fragmentManager?.beginTransaction()?.replace(R.id.container, DropOffLocationFragment())
            ?.addToBackStack("backstack")?.commit()
    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    override fun apiFailure() {
        showSWWerror(rootView)
    }

    override fun handleApiError(code: Int?, error: String?) {
        // An unauthorized code ends the session; any other error is shown as a snackbar.
        if (code == StatusCode.UNAUTHORIZED) AppUtils.logout(activity as Activity)
        else showSnack(rootView, error.toString())
    }
}
