package com.torritix.customer.ui.home.services

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.location.Geocoder
import android.location.Location
import android.os.Build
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
import com.torritix.utilities.location.LocationProvider
import kotlinx.android.synthetic.main.fragment_services.*
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Home screen: the services to order, the address under the map's centre and the drivers near it.
 */
class ServicesFragment : Fragment(), ServicesContract.View, GoogleMap.OnCameraIdleListener,
    ServicesAdapter.OnServiceClickListener {

    val presenter = ServicesPresenter()

    /**
     * Address of the map's centre, filled by AddressLookupRunnable.
     */
    var address: String? = ""

    /**
     * Driver marker icon at full size (ICON_WIDTH x ICON_HEIGHT px); markers get scaled copies.
     */
    var iconBitmap: Bitmap? = null
    val ICON_WIDTH = 60
    val ICON_HEIGHT = 60

    private val services = ArrayList<Service>()
    private val driverMarkers = HashMap<Int, Marker>()
    private val handler = Handler(Looper.getMainLooper())
    private var executor: ExecutorService? = null
    private var dialogIndeterminate: DialogIndeterminate? = null
    private var geocoder: Geocoder? = null
    private var selectedServiceView: View? = null

    interface LatLngInterpolator {
        fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng

        /**
         * Straight blend that crosses the 180th meridian the short way.
         */
        class LinearFixed : LatLngInterpolator {
            override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
                val lat = (b.latitude - a.latitude) * fraction + a.latitude
                var lngDelta = b.longitude - a.longitude
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360
                }
                val lng = lngDelta * fraction + a.longitude
                return LatLng(lat, lng)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            exitTransition = Explode()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_services, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        executor = Executors.newSingleThreadExecutor()
        dialogIndeterminate = DialogIndeterminate(activity)
        geocoder = Geocoder(context)
        iconBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_m_location_pin)
        // Back on the home screen the centre pin marks the address again.
        activity?.findViewById<ImageView>(R.id.ivMarker)?.visibility = View.VISIBLE
        tvDropOffLocation.text = address
        rvServices.layoutManager = GridLayoutManager(activity, 3)
        rvServices.adapter = ServicesAdapter(services, this)
        ivMenu.setOnClickListener { (activity as HomeActivity).openMenu() }
        if ((activity as HomeActivity).isMapReady()) {
            onMapReady()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
        executor?.shutdownNow()
        executor = null
        if ((activity as HomeActivity).isMapReady()) {
            (activity as HomeActivity).googleMapHome.setOnCameraIdleListener(null)
        }
        driverMarkers.clear()
    }

    /**
     * Called by HomeActivity once its map is ready, or from onViewCreated when it already is.
     */
    fun onMapReady() {
        if (view == null) return
        val map = (activity as HomeActivity).googleMapHome
        map.clear()
        driverMarkers.clear()
        map.uiSettings.setAllGesturesEnabled(true)
        map.setOnCameraIdleListener(this)
        val target = map.cameraPosition.target
        if (target.latitude == 0.0 && target.longitude == 0.0) {
            moveToCurrentLocation()
        } else {
            onCameraIdle()
        }
    }

    /**
     * Centres the map on the last known fix, or on the first update when there is none.
     */
    private fun moveToCurrentLocation() {
        (activity as HomeActivity).locationProvider.getLastKnownLocation(OnSuccessListener<Location> { location ->
            if (location != null) {
                moveCamera(location.latitude, location.longitude)
            } else {
                val locationProvider = LocationProvider.LocationUpdatesBuilder(activity).apply {
                    setInterval(1000L)
                    setFastestInterval(1000L)
                }.build()
                locationProvider.startLocationUpdates(object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult?) {
                        locationProvider.stopLocationUpdates(this)
                        locationResult?.lastLocation?.let { moveCamera(it.latitude, it.longitude) }
                    }
                })
            }
        })
    }

    private fun moveCamera(latitude: Double, longitude: Double) {
        if (view == null) return
        (activity as HomeActivity).googleMapHome.moveCamera(
            CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), ZOOM_LEVEL)
        )
    }

    /**
     * The map stopped at a new centre: look up its address, load the services there (first time)
     * and ask the socket for the drivers around it.
     */
    override fun onCameraIdle() {
        if (view == null) return
        val map = (activity as HomeActivity).googleMapHome
        val target = map.cameraPosition.target
        geocoder?.let { executor?.execute(AddressLookupRunnable(this, it, target.latitude, target.longitude)) }
        if (services.isEmpty()) {
            if (CheckNetworkConnection.isOnline(activity)) {
                presenter.homeApiCall(target.latitude, target.longitude, null)
            } else {
                CheckNetworkConnection.showNetworkError(rootView)
            }
        }
        requestDrivers(target)
        // Markers shrink when zoomed out, down to half size.
        val scale = (map.cameraPosition.zoom / ZOOM_LEVEL).coerceIn(0.5f, 1f)
        for (marker in driverMarkers.values) {
            executor?.execute(ScaleDownMarkerRunnable(this, scale, marker))
        }
    }

    /**
     * Socket event CommonEvent of type CustHomeMap: the drivers within REQUEST_DISTANCE of the
     * point; the answer arrives in DriversAck.
     */
    private fun requestDrivers(target: LatLng) {
        try {
            val json = JSONObject()
            json.put("type", CommonEventTypes.HOME_MAP_DRIVERS)
            json.put("latitude", target.latitude)
            json.put("longitude", target.longitude)
            json.put("distance", REQUEST_DISTANCE)
            AppSocket.get().emit(Events.COMMON_EVENT, json, DriversAck(this))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Draws the drivers: new ones get a marker, known ones glide and turn to their new place, and
     * markers of drivers no longer listed fade out.
     */
    override fun setDriversOnMap(drivers: List<AppDetail>?) {
        if (view == null || !(activity as HomeActivity).isMapReady()) return
        val map = (activity as HomeActivity).googleMapHome
        val seen = HashSet<Int>()
        for (driver in drivers ?: listOf()) {
            val id = driver.user_detail_id ?: continue
            val position = LatLng(driver.latitude ?: continue, driver.longitude ?: continue)
            seen.add(id)
            val marker = driverMarkers[id]
            if (marker == null) {
                val options = MarkerOptions().position(position).anchor(0.5f, 0.5f).flat(true)
                iconBitmap?.let {
                    options.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(it, ICON_WIDTH, ICON_HEIGHT, false)))
                }
                driverMarkers[id] = map.addMarker(options)
            } else if (marker.position != position) {
                val start = marker.position
                rotateMarker(marker, bearing(start, position))
                val animator = ValueAnimator.ofFloat(0f, 1f)
                animator.duration = 1000
                animator.interpolator = LinearInterpolator()
                animator.addUpdateListener(
                    AnimateMarkerUpdateListener(LatLngInterpolator.LinearFixed(), start, position, marker)
                )
                animator.start()
            }
        }
        val gone = driverMarkers.keys.filter { it !in seen }
        for (id in gone) {
            val marker = driverMarkers.remove(id) ?: continue
            handler.post(
                AnimateMarkerRunnable(
                    SystemClock.uptimeMillis(), LinearInterpolator(), 300,
                    marker.position, marker.position, marker, handler, true
                )
            )
        }
    }

    private fun rotateMarker(marker: Marker, toRotation: Float) {
        handler.post(
            RotateMarkerRunnable(
                SystemClock.uptimeMillis(), LinearInterpolator(), 500,
                toRotation, marker.rotation, marker, handler
            )
        )
    }

    private fun bearing(from: LatLng, to: LatLng): Float {
        val start = Location("").apply { latitude = from.latitude; longitude = from.longitude }
        val end = Location("").apply { latitude = to.latitude; longitude = to.longitude }
        return start.bearingTo(end)
    }

    override fun onServicesSuccess(serviceDetails: ServiceDetails?) {
        (activity as HomeActivity).serviceDetails = serviceDetails
        services.clear()
        services.addAll(serviceDetails?.services ?: listOf())
        // The services and their percentages are kept for the pricing screens.
        SharedPrefs.with(activity).save(SERVICES, services)
        rvServices?.adapter?.notifyDataSetChanged()
        setDriversOnMap(serviceDetails?.drivers)
    }

    /**
     * Starts a new order for the tapped service at the map's centre; its brands are loaded before
     * the address screen opens.
     */
    override fun onServiceClick(service: Service, view: View) {
        val categoryId = service.category_id ?: return
        if (!CheckNetworkConnection.isOnline(activity)) {
            CheckNetworkConnection.showNetworkError(rootView)
            return
        }
        selectedServiceView = view
        val target = (activity as HomeActivity).googleMapHome.cameraPosition.target
        presenter.homeApiCall(target.latitude, target.longitude, categoryId)
    }

    override fun onCategoryDetailsSuccess(categoryId: Int, serviceDetails: ServiceDetails?) {
        val home = activity as HomeActivity
        home.serviceDetails = serviceDetails
        val target = home.googleMapHome.cameraPosition.target
        // The centre of the home map is where the order goes (and, for freight and tow, where the
        // pickup starts until the user picks another).
        home.serviceRequestModel = ServiceRequestModel(
            category_id = categoryId,
            pickup_latitude = target.latitude,
            pickup_longitude = target.longitude,
            pickup_address = address,
            dropoff_latitude = target.latitude,
            dropoff_longitude = target.longitude,
            dropoff_address = address
        )
        val fragment = DropOffLocationFragment()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val rect = Rect()
            selectedServiceView?.getGlobalVisibleRect(rect)
            val explode = Explode()
            explode.epicenterCallback = ViewRectEpicenterCallback(rect)
            // The home screen bursts out from the tapped tile.
            exitTransition = explode
        }
        fragmentManager?.beginTransaction()?.replace(R.id.container, fragment)
            ?.addToBackStack("backstack")?.commit()
    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    override fun apiFailure() {
        showSWWerror(rootView)
    }

    override fun handleApiError(code: Int?, error: String?) {
        if (code == StatusCode.UNAUTHORIZED) {
            AppUtils.logout(activity as Activity)
        } else {
            showSnack(rootView, error.toString())
        }
    }
}
