/*
 * Lets the user pick a drop-off point and its address, either by choosing an autocomplete
 * prediction, which is resolved to coordinates, or by panning the map, whose idle camera target is
 * turned into an address by LocationProvider. onCreate fetches the last known location and then
 * asks for the map; onMapReady runs init, which loads the starting point and address from the
 * intent extras and wires the autocomplete field. Both paths overwrite the shared fields latitude,
 * longitude, address and dTempAddress. Next returns them as RESULT_OK extras only while a point is
 * set and the field text still equals dTempAddress. Gesture moves clear the point; programmatic
 * animations leave it.
 */
package com.torritix.customer.ui.menu.etokens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.location.Address
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView

import androidx.appcompat.app.AppCompatActivity

import com.torritix.customer.R
import com.torritix.utilities.Constants
import com.torritix.utilities.LocaleManager
import com.torritix.utilities.MapUtils
import com.torritix.utilities.PlaceAutocompleteAdapter
import com.torritix.utilities.hideKeyboard
import com.torritix.utilities.showSnack
import com.torritix.utilities.constants.ZOOM_LEVEL
import com.torritix.utilities.location.LocationProvider
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.places.AutocompletePrediction
import com.google.android.gms.location.places.GeoDataClient
import com.google.android.gms.location.places.PlaceBufferResponse
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.google.android.gms.tasks.OnCompleteListener

import kotlinx.android.synthetic.main.activity_get_address.*

import java.util.ArrayList
import java.util.Locale

class GetAddressActivity : AppCompatActivity(), OnMapReadyCallback,
    GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener, View.OnClickListener {

    private var mMap: GoogleMap? = null
    private var mGeoDataClient: GeoDataClient? = null
    private var mapFragment: SupportMapFragment? = null
    /**
     * Holds the reason of the last camera move. onCameraIdle looks up an address only when this is
     * REASON_GESTURE, so moves to the device location set it to that value by hand.
     */
    private var cameraMoveReason: Int? = 0
    /**
     * Last device fix. When it is null, the FAB icon check compares the camera target against (0,
     * 0).
     */
    private var currentLocation: Location? = null
    /**
     * True when the idle camera target lies below 1 from currentLocation by MapUtils' distance;
     * each move start resets it.
     */
    private var isCurrentLocation: Boolean = false

    private lateinit var locationProvider: LocationProvider

    /**
     * 0.0 in both coordinates means no point is chosen, and Next rejects that; a point with only
     * one zero coordinate passes.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    private var address: String = ""
    /**
     * Text last confirmed by a selection or a reverse geocode. Next accepts only while the trimmed
     * field text still equals it, so editing by hand after a confirmation makes Next reject.
     */
    private var dTempAddress: String = ""

    private lateinit var adapterDropOff: PlaceAutocompleteAdapter

    private val onDropOffItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        val item: AutocompletePrediction? = adapterDropOff.getItem(position)
        // Starts an asynchronous place lookup for the tapped prediction; its result arrives in
        // mUpdateDropOffAddressCallback.
        val placeResult = mGeoDataClient?.getPlaceById(item?.placeId)
        placeResult?.addOnCompleteListener(mUpdateDropOffAddressCallback)
        // This records the text at selection time. The coordinates arrive later in
        // mUpdateDropOffAddressCallback, so the old point is cleared and Next rejects until that
        // finishes.
        dTempAddress = acDropOffAddress.text.toString().trim();
        latitude = 0.0
        longitude = 0.0
    }

    private val mUpdateDropOffAddressCallback = OnCompleteListener<PlaceBufferResponse> { task ->
        try {
            // A failed lookup leaves the point cleared, which Next rejects.
            if (!task.isSuccessful) return@OnCompleteListener
            val places = task.result
            // Only the first place in the buffer is used. The buffer is released after the camera
            // has been told to move.
            val place = places?.get(0)
            val dropoffLatLng = ArrayList<Double>()
            dropoffLatLng.add(place?.latLng?.longitude ?: 0.0)
            dropoffLatLng.add(place?.latLng?.latitude ?: 0.0)

            // A place without latLng leaves both coordinates at 0.0, which Next treats as no
            // point.
            latitude = place?.latLng?.latitude ?: 0.0
            longitude = place?.latLng?.longitude ?: 0.0
            address = place?.address.toString()

            // focusOnLocation animates the camera, which is not a gesture move, so onCameraIdle
            // does not replace this address with a reverse geocode.
            focusOnLocation()
            places?.release()
        } catch (e: RuntimeRemoteException) {
            Log.e("EnterTransportAddress", "Place query did not complete.", e)
        }
    }

    private val dropOffAddressListener: LocationProvider.OnAddressListener =
        object : LocationProvider.OnAddressListener {
            // Called by getAddressFromLatLng after an idle gesture. The text and dTempAddress get
            // the same value, so Next accepts it until the user edits the field. Focus is switched
            // off around setText and restored afterwards.
            override fun getAddress(address: String, result: List<Address>) {
                this@GetAddressActivity.address = address
                acDropOffAddress?.isFocusable = false
                acDropOffAddress?.isFocusableInTouchMode = false
                acDropOffAddress?.setText(address)
                acDropOffAddress?.requestFocus()
                acDropOffAddress?.isFocusable = true
                acDropOffAddress?.isFocusableInTouchMode = true
                dTempAddress = address
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_address)
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // startLocationUpdates may later replace this provider; after that, every call on
        // locationProvider goes to the new instance.
        locationProvider = LocationProvider.CurrentLocationBuilder(this).build()
        // The map is requested only inside this callback, so onMapReady and init run after
        // currentLocation has been assigned, possibly to null.
        locationProvider.getLastKnownLocation { location ->
            currentLocation = location
            mapFragment?.getMapAsync(this)
        }
        setListeners()
    }

    private fun init() {
        mGeoDataClient = Places.getGeoDataClient(this)
        // Missing extras leave the point at (0, 0) and the address empty.
        latitude = intent?.getDoubleExtra(Constants.LATITUDE, 0.0) ?: 0.0
        longitude = intent?.getDoubleExtra(Constants.LONGITUDE, 0.0) ?: 0.0
        address = intent?.getStringExtra(Constants.ADDRESS) ?: ""

        // The autocomplete bias box spans one degree on each side of the start point. With lat 10
        // and lng 20 it covers 9 to 11 and 19 to 21; with no extras it surrounds (0, 0).
        val bounds = LatLngBounds.builder()
        bounds.include(LatLng(latitude + 1.0, longitude + 1.0))
        bounds.include(LatLng(latitude - 1.0, longitude - 1.0))

        // dTempAddress is not set here, so a preset address alone fails the Next check until a
        // prediction is picked or the map is moved.
        acDropOffAddress.setText(address)
        // The camera moves only when both coordinates are non-zero.
        if (latitude != 0.0 && longitude != 0.0)
            mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), ZOOM_LEVEL))

        // The field stays unfocusable until it is tapped; the acDropOffAddress case in onClick
        // then enables focus.
        acDropOffAddress?.isFocusable = false
        acDropOffAddress?.isFocusableInTouchMode = false
        adapterDropOff = PlaceAutocompleteAdapter(this, mGeoDataClient, bounds.build(), null)
        acDropOffAddress.setAdapter(adapterDropOff)
        acDropOffAddress.onItemClickListener = onDropOffItemClickListener
    }

    private fun setListeners() {
        fabMyLocation.setOnClickListener(this)
        ivNext.setOnClickListener(this)
        tvBack.setOnClickListener(this)
        acDropOffAddress.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fabMyLocation -> {
                // With a fix, the camera animates there and the move is marked as a gesture so the
                // idle handler looks up the address. Without one, a one-shot stream of location
                // updates is used instead.
                locationProvider.getLastKnownLocation { location ->
                    currentLocation = location
                    if (currentLocation != null) {
                        val zoomCamera = CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                currentLocation!!.latitude,
                                currentLocation!!.longitude
                            ), ZOOM_LEVEL
                        )
                        mMap?.animateCamera(zoomCamera)
                        cameraMoveReason = GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE
                    } else {
                        startLocationUpdates()
                    }
                }

            }
            R.id.ivNext -> {

                // Two checks must pass: a point must exist, and the text must match what was last
                // confirmed. Either failure shows the same snackbar.
                if (latitude != 0.0 || longitude != 0.0) {
                    if (acDropOffAddress.text.isNotEmpty() && dTempAddress == acDropOffAddress.text.toString().trim()) {
                        val intent = Intent()
                        intent.putExtra(Constants.LATITUDE, latitude)
                        intent.putExtra(Constants.LONGITUDE, longitude)
                        intent.putExtra(Constants.ADDRESS, address)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        rootView.showSnack(getString(R.string.dropoff_address_validation_message))
                    }
                } else
                    rootView.showSnack(getString(R.string.dropoff_address_validation_message))
            }
            R.id.tvBack -> onBackPressed()
            R.id.acDropOffAddress -> {
                acDropOffAddress.isFocusable = true
                acDropOffAddress?.isFocusableInTouchMode = true
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // init runs only once the map exists, so its moveCamera call has a map to act on.
        init()
        mMap?.uiSettings?.isTiltGesturesEnabled = false
        mMap?.uiSettings?.isMyLocationButtonEnabled = false
        mMap?.isMyLocationEnabled = true
        mMap?.setOnCameraMoveStartedListener(this)
        mMap?.setOnCameraIdleListener(this)
    }

    override fun onCameraMoveStarted(reason: Int) {

        // Only user gestures clear the point and the text. Animations started by a selection or
        // the FAB keep what was set.
        cameraMoveReason = reason
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            latitude = 0.0
            longitude = 0.0
            address = ""
            acDropOffAddress.setText(address)
            acDropOffAddress.hideKeyboard()
        }
        isCurrentLocation = false
    }

    override fun onCameraIdle() {
        // Reads the camera target as the new point, but only when the last recorded reason is
        // REASON_GESTURE. address stays empty until dropOffAddressListener supplies the new one.
        if (cameraMoveReason != null && cameraMoveReason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            latitude = mMap?.cameraPosition?.target?.latitude ?: 0.0
            longitude = mMap?.cameraPosition?.target?.longitude ?: 0.0
            address = ""
            locationProvider.getAddressFromLatLng(latitude, longitude, dropOffAddressListener)
            // The icon turns blue when the target's distance from the device fix, by MapUtils'
            // measure, is below 1.
            isCurrentLocation = MapUtils.getDistanceBetweenTwoPoints(
                LatLng(
                    mMap?.cameraPosition?.target?.latitude ?: 0.0,
                    mMap?.cameraPosition?.target?.longitude ?: 0.0
                ), LatLng(
                    currentLocation?.latitude ?: 0.0,
                    currentLocation?.longitude ?: 0.0
                )
            ) < 1
            if (isCurrentLocation) {
                fabMyLocation.setImageResource(R.drawable.ic_my_location_blue)
            } else {
                fabMyLocation.setImageResource(R.drawable.ic_my_location)
            }
        }
    }

    private fun focusOnLocation() {
        // Pans to the current point and keeps the zoom level.
        val point = CameraUpdateFactory.newLatLng(LatLng(latitude, longitude))
        mMap?.animateCamera(point)
    }

    private fun startLocationUpdates() {
        // One-shot fix: updates are requested every 1000 ms and stopped in the first
        // onLocationResult.
        val builder = LocationProvider.LocationUpdatesBuilder(this)
        builder.setInterval(1000L)
        builder.setFastestInterval(1000L)
        // Replaces the provider built in onCreate, so later address lookups and forwarded results
        // go to this one.
        locationProvider = builder.build()
        locationProvider.startLocationUpdates(object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)
                // A null result or a null lastLocation animates to (0, 0).
                val point = CameraUpdateFactory.newLatLng(
                    LatLng(
                        locationResult?.lastLocation?.latitude ?: 0.0,
                        locationResult?.lastLocation?.longitude ?: 0.0
                    )
                )
                mMap?.animateCamera(point)
                // As for a last known location, the idle handler takes the new point's address.
                cameraMoveReason = GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE
                // Only a map that is not ready yet is asked for; onMapReady reruns init, which
                // reloads the point and the text from the intent extras.
                if (mMap == null) mapFragment?.getMapAsync(this@GetAddressActivity)
                locationProvider.stopLocationUpdates(this)
            }
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards to whichever provider is current at the time, which can be the one built in
        // startLocationUpdates.
        locationProvider.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        locationProvider.onActivityResult(requestCode, resultCode, data)
    }

    override fun attachBaseContext(newBase: Context?) {
        // newBase!! throws if null is passed in. The wrapped context carries the saved language.
        super.attachBaseContext(LocaleManager.setLocale(newBase!!))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // Sets the saved language on the override configuration before it is applied; a null
        // configuration is passed on unchanged.
        overrideConfiguration?.setLocale(Locale(LocaleManager.getLanguage(this)))
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
