/*
 * Lets the customer choose pickup and drop-off points on the home activity's shared Google map and
 * stores them in that activity's service request. The request's category decides whether a pickup
 * is asked for at all. A point arrives in one of three ways: dragging the map, whose idle callback
 * reverse-geocodes the camera target; choosing a suggestion resolved through GeoDataClient; or the
 * Places Autocomplete overlay, via onActivityResult. isPickupSelected decides which side each path
 * writes, and the temp address fields hold the last accepted text so Next can reject hand-edited
 * fields before opening the category's next screen.
 */
package com.torritix.customer.ui.home.dropofflocation

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.transition.Explode
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torritix.customer.R
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.ui.home.orderdetails.supplies.EnterOrderDetailsFragment
import com.torritix.customer.ui.home.vehicles.SelectVehicleTypeFragment
import com.torritix.customer.webservices.models.ServiceRequestModel
import com.torritix.utilities.CategoryId
import com.torritix.utilities.LocaleManager
import com.torritix.utilities.MapUtils
import com.torritix.utilities.PlaceAutocompleteAdapter
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.Utils
import com.torritix.utilities.constants.PREF_MAP_VIEW
import com.torritix.utilities.constants.ZOOM_LEVEL
import com.torritix.utilities.hideKeyboard
import com.torritix.utilities.showSnack
import com.torritix.utilities.location.LocationProvider
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.places.GeoDataClient
import com.google.android.gms.location.places.Place
import com.google.android.gms.location.places.PlaceBufferResponse
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.IOException

/**
 * Serves as the click listener for its own buttons through onClick. The map listeners it sets are
 * detached in onDestroyView, because the map belongs to the activity and outlives this view.
 */
class DropOffLocationFragment : Fragment(), View.OnClickListener {
    /**
     * Both adapters are created in onViewCreated, the pickup one only for freight and tow
     * categories. It stays unassigned for the others and is read only by the pickup item click
     * listener.
     */
    private lateinit var adapterDropOff: PlaceAutocompleteAdapter
    private lateinit var adapterPickUp: PlaceAutocompleteAdapter
    private var map: GoogleMap? = null
    /**
     * Pickup and drop-off coordinates. A latitude and longitude of 0.0 together count as "no point
     * chosen", both for the Next check and for the camera moves in the field click handlers.
     */
    private var pLat = 0.0
    private var pLng = 0.0
    private var pAddress: String? = ""
    /**
     * Last address text accepted for the pickup field, whether from reverse geocoding, a
     * suggestion click or the overlay. Next compares it with the trimmed field text, so any typing
     * after acceptance makes the pickup count as unset.
     */
    private var pTempAddress: String? = ""
    private var dLat = 0.0
    private var dLng = 0.0
    private var dAddress: String? = ""
    private var dTempAddress: String? = ""
    var addresses: List<Address>? = null
    /**
     * Which side the camera gestures, the clear buttons and focusOnLocation act on: true writes
     * the p fields, false the d fields.
     */
    private var isPickupSelected = true
    private var serviceRequest: ServiceRequestModel? = null
    /**
     * When true, Next refuses an unset pickup; when false, an unset pickup is let through. It is
     * set per category in onViewCreated, turned on by clearing the pickup side, and turned off by
     * an overlay result for the pickup.
     */
    private var isPickupAddressRequired: Boolean = false
    /**
     * True when the camera target was within distance 1 of currentLocation at the last idle, as
     * measured by MapUtils. It is saved into the request on Next and read back in the next
     * onViewCreated to pick the location button's icon.
     */
    private var isCurrentLocation = false
    private var currentLocation: Location? = null
    /**
     * Reason reported by the latest camera move start and read by the idle listener. Only
     * REASON_GESTURE makes the idle step take the camera target as the new point.
     */
    private var cameraMoveReason: Int = 0
    var geocoder: Geocoder? = null

    /**
     * Request codes that tell the two overlay results apart in onActivityResult: the first fills
     * the pickup, the second the drop-off.
     */
    val AUTOCOMPLETE_REQUEST_CODE_FROM = 1213
    val AUTOCOMPLETE_REQUEST_CODE_TO = 1214
    var isoCode: String? = ""
    /**
     * A user drag empties the active side at once, so an old address never shows while the pin
     * moves. Any move, animations included, drops the current-location state until the next idle
     * checks it again.
     */
    private val onCameraMoveStarted = object : GoogleMap.OnCameraMoveStartedListener {
        override fun onCameraMoveStarted(reason: Int) {
            cameraMoveReason = reason
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                clearAddressOnCameraMove()
            }
            isCurrentLocation = false
        }
    }
    private val onCameraMoveIdle = object : GoogleMap.OnCameraIdleListener {
        override fun onCameraIdle() {
            // Only a move begun by a gesture, or marked as one by focusOnLocation, takes the
            // camera target as the point. The address stays empty until the geocoder listener
            // fills it, so Next fails if pressed before then. Example: dragging to 30.0, 31.0 with
            // pickup active sets pLat to 30.0, pLng to 31.0 and pAddress to "".
            if (isPickupSelected && cameraMoveReason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                pLat = map?.cameraPosition?.target?.latitude ?: 0.0
                pLng = map?.cameraPosition?.target?.longitude ?: 0.0
                pAddress = ""
                // Any exception from the pickup lookup, including from the cast, is swallowed
                // here.
                try {
                    (activity as HomeActivity).locationProvider
                        .getAddressFromLatLng(pLat, pLng, pickupAddressListener)
                } catch (exception: Exception) {

                }
            } else if (!isPickupSelected && cameraMoveReason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                dLat = map?.cameraPosition?.target?.latitude ?: 0.0
                dLng = map?.cameraPosition?.target?.longitude ?: 0.0
                dAddress = ""
                (activity as HomeActivity).locationProvider
                    .getAddressFromLatLng(dLat, dLng, dropOffAddressListener)
            }

            // Compares the camera target with currentLocation, using 0.0 for either when unknown.
            // The location button is lit when the result is below 1 in whatever unit MapUtils
            // returns. This runs after every idle, whatever the move reason.
            if (MapUtils.getDistanceBetweenTwoPoints(
                    LatLng(
                        map?.cameraPosition?.target?.latitude?: 0.0,
                        map?.cameraPosition?.target?.longitude?: 0.0
                    ),
                    LatLng(
                        currentLocation?.latitude?: 0.0,
                        currentLocation?.longitude?: 0.0,
                    )
                ) < 1
            ) {
                requireView().findViewById<FloatingActionButton>(R.id.fabMyLocation)
                    .setImageResource(R.drawable.ic_my_location_blue)
                isCurrentLocation = true
            } else {
                requireView().findViewById<FloatingActionButton>(R.id.fabMyLocation)
                    .setImageResource(R.drawable.ic_my_location)
                isCurrentLocation = false
            }
        }
    }
    /**
     * Receives the reverse-geocoded pickup text. The field's text is set and focus requested while
     * the field cannot take focus, and its focus ability is restored only afterwards. Storing the
     * same string in pTempAddress lets the unedited text pass the Next check.
     */
    private val pickupAddressListener = object : LocationProvider.OnAddressListener {
        override fun getAddress(address: String, result: List<Address>) {
            pAddress = address
            requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress)
                ?.isFocusable = false
            requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress)
                ?.isFocusableInTouchMode = false
            requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress)?.setText(address)
            requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress)?.requestFocus()
            requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress)
                ?.isFocusable = true
            requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress)
                ?.isFocusableInTouchMode = true
            pTempAddress = address
        }
    }
    /**
     * Drop-off twin of pickupAddressListener; it writes dAddress, dTempAddress and the drop-off
     * field in the same order.
     */
    private val dropOffAddressListener = object : LocationProvider.OnAddressListener {
        override fun getAddress(address: String, result: List<Address>) {
            dAddress = address
            requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)
                ?.isFocusable = false
            requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)
                ?.isFocusableInTouchMode = false
            requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)?.setText(address)
            requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)?.requestFocus()
            requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)
                ?.isFocusable = true
            requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)
                ?.isFocusableInTouchMode = true
            dTempAddress = address
        }
    }
    /**
     * Legacy Places client shared by both autocomplete adapters and by the getPlaceById lookups in
     * the item click listeners.
     */
    private var mGeoDataClient: GeoDataClient? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the host is not HomeActivity; the same cast recurs in most handlers
        // below.
        mGeoDataClient = Places.getGeoDataClient(activity as HomeActivity)
        // android.transition.Explode exists from API 21 only, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enterTransition = Explode()
            exitTransition = Explode()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_drop_off_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map is owned by HomeActivity. Clearing it removes markers left on it, and the
        // centered ivMarker image serves as the pin while the user chooses.
        map = (activity as HomeActivity).googleMapHome
        map?.clear()
        (activity as HomeActivity).findViewById<ImageView>(R.id.ivMarker).visibility = View.VISIBLE
        // serviceRequest is still null on first creation, because it is assigned further down.
        // This reset therefore only touches a request kept by this instance from an earlier view.
        serviceRequest?.category_brand_id = -1

        geocoder = Geocoder(context)
        // Defaults to GoogleMap.MAP_TYPE_NORMAL; MAP_TYPE_HYBRID is the other value saved by the
        // tabs below. This only highlights a tab.
        val mapType = SharedPrefs.with(activity).getInt(PREF_MAP_VIEW, GoogleMap.MAP_TYPE_NORMAL)
        requireView().findViewById<TextView>(R.id.tvMapNormal).isSelected = mapType == GoogleMap.MAP_TYPE_NORMAL
        requireView().findViewById<TextView>(R.id.tvSatellite).isSelected = mapType == GoogleMap.MAP_TYPE_HYBRID


        // Prefills both points and both texts from the shared request, so coming back to this
        // screen restores the previous choice.
        serviceRequest = (activity as HomeActivity).serviceRequestModel
        pLat = serviceRequest?.pickup_latitude?: 0.0
        pLng = serviceRequest?.pickup_longitude?: 0.0
        dLat = serviceRequest?.dropoff_latitude?: 0.0
        dLng = serviceRequest?.dropoff_longitude?: 0.0

        // Sets the button icon from the saved flag before any camera idle has computed it again.
        isCurrentLocation = serviceRequest?.isCurrentLocation?: false
        if (isCurrentLocation) {
            requireView().findViewById<FloatingActionButton>(R.id.fabMyLocation)
                .setImageResource(R.drawable.ic_my_location_blue)
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.fabMyLocation)
                .setImageResource(R.drawable.ic_my_location)
        }

        try {
            // Geocoding the pickup point only fills isoCode from the first result. An IOException
            // or no result leaves isoCode unchanged.
            addresses = geocoder?.getFromLocation(pLat, pLng, 10)
            if ((addresses?.size ?: 0) > 0) {
                isoCode = addresses?.get(0)?.countryCode
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        pAddress = serviceRequest?.pickup_address?: ""
        dAddress = serviceRequest?.dropoff_address?: ""

        // Gives the autocomplete adapters a box reaching one degree on every side of a known
        // point. Example: a point at 30.0, 31.0 gives bounds from 29.0, 30.0 to 31.0, 32.0.
        val boundsBuilder = LatLngBounds.Builder()

        // Only freight and tow categories ask for a pickup address
        when(serviceRequest?.category_id) {
            // These categories hide the pickup field and direct the camera gestures at the
            // drop-off. Their suggestion bounds surround the pickup coordinates.
            CategoryId.GAS,
            CategoryId.MINERAL_WATER,
            CategoryId.WATER_TANKER -> {
                isPickupSelected = false
                isPickupAddressRequired = false
                requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress)?.visibility =
                        View.GONE
                boundsBuilder.include(LatLng(pLat + 1, pLng + 1))
                boundsBuilder.include(LatLng(pLat - 1, pLng - 1))
            }
            // Freight and tow show both fields, start with the pickup active, and center on the
            // pickup if one is known. Both fields start unfocusable, and the click listeners below
            // give focus only to the tapped field.
            CategoryId.FREIGHT,
            CategoryId.TOW,
            CategoryId.FREIGHT_2 -> {
                    isPickupSelected = true
                    isPickupAddressRequired = true
                    requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress)?.isFocusable =
                            false
                    requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress)?.isFocusableInTouchMode =
                            false
                    requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)?.isFocusable =
                            false
                    requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)?.isFocusableInTouchMode =
                            false

                    (activity as HomeActivity).findViewById<ImageView>(R.id.ivMarker)?.setImageResource(R.drawable.ic_m_location_pin)

                    if (pLat != 0.0 && pLng != 0.0) {
                        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                                LatLng(pLat, pLng),
                                ZOOM_LEVEL
                        )
                        map?.animateCamera(cameraUpdate)
                    }

                    // The same builder feeds both adapters, so in this branch suggestions for both
                    // fields are biased around the drop-off point.
                    boundsBuilder.include(LatLng(dLat + 1, dLng + 1))
                    boundsBuilder.include(LatLng(dLat - 1, dLng - 1))
                    requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress).visibility =
                            View.VISIBLE
                    adapterPickUp = PlaceAutocompleteAdapter(
                            activity,
                            mGeoDataClient,
                            boundsBuilder.build(),
                            null
                    )
                    requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress)
                            ?.setAdapter(adapterPickUp)
                    requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress)
                            ?.onItemClickListener = onPickupItemClickListener
                    requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress)
                            ?.setOnClickListener(object : View.OnClickListener {
                                // Tapping the pickup makes it the active side and lets only it
                                // take focus. It then swaps the center pin icon, recenters on a
                                // known pickup, and opens the Autocomplete overlay, whose result
                                // returns under the FROM code.
                                override fun onClick(v: View?) {
                                    isPickupSelected = true
                                    requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress)?.isFocusable = true
                                    requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress)?.isFocusableInTouchMode = true
                                    requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)?.isFocusable = false
                                    requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)?.isFocusableInTouchMode = false
                                    requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress)
                                            .requestFocus()
                                    (activity as HomeActivity).findViewById<ImageView>(R.id.ivMarker)?.setImageResource(R.drawable.ic_m_location_pin)

                                    if (pLat != 0.0 && pLng != 0.0) {
                                        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                                                LatLng(pLat, pLng),
                                                ZOOM_LEVEL
                                        )
                                        map?.animateCamera(cameraUpdate)
                                    }

                                    placePicker(this@DropOffLocationFragment, activity as HomeActivity,
                                            AUTOCOMPLETE_REQUEST_CODE_FROM)
                                }
                            })
                    requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)
                            .setOnClickListener(object : View.OnClickListener {
                                // Mirror of the pickup tap for the drop-off side, using the
                                // drop-off pin icon and the TO code.
                                override fun onClick(v: View?) {
                                    isPickupSelected = false
                                    requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress)
                                            .isFocusable = false
                                    requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress)
                                            ?.isFocusableInTouchMode = false
                                    requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)
                                            .isFocusable = true
                                    requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)
                                            ?.isFocusableInTouchMode = true
                                    requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)
                                            .requestFocus()
                                    (activity as HomeActivity).findViewById<ImageView>(R.id.ivMarker)?.setImageResource(R.drawable.ic_drop_location_mrkr)

                                    if (dLat != 0.0 && dLng != 0.0) {
                                        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                                                LatLng(dLat, dLng),
                                                ZOOM_LEVEL
                                        )
                                        map?.animateCamera(cameraUpdate)
                                    }
                                    placePicker(this@DropOffLocationFragment, activity as HomeActivity,
                                            AUTOCOMPLETE_REQUEST_CODE_TO)
                                }
                            })
                    requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress)
                            .setText(pAddress)
                    // Taking the restored text as accepted lets an unchanged prefilled pickup pass
                    // Next.
                    pTempAddress = requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress).text.toString().trim()
                }
            }

            // For a category outside both groups, the builder holds no points and build() throws
            // IllegalStateException, which this catch absorbs. In that case adapterDropOff stays
            // unassigned.
            try {
                adapterDropOff = PlaceAutocompleteAdapter(
                        activity,
                        mGeoDataClient,
                        boundsBuilder.build(),
                        null
                )
                requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)
                        .setAdapter(adapterDropOff)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)
                ?.onItemClickListener = onDropOffItemClickListener
            requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)
                    .setText(dAddress)
            setListeners()
            // dTempAddress is read after setText, so the restored drop-off text counts as
            // accepted, just like the pickup one.
            dTempAddress = requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)
                    .text.toString().trim()
        }

    private fun setListeners() {
        map?.setOnCameraMoveStartedListener(onCameraMoveStarted)
        map?.setOnCameraIdleListener(onCameraMoveIdle)
        // Turns the Next arrow around for Arabic, which is written right to left.
        if (LocaleManager.getLanguage(activity) == "ar") {
            requireView().findViewById<ImageView>(R.id.ivNext).rotation = 180f
        }
        requireView().findViewById<ImageView>(R.id.ivNext).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvBack).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_pickup_del).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_dropoff_del).setOnClickListener(this)
        requireView().findViewById<FloatingActionButton>(R.id.fabMyLocation).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvMapNormal).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSatellite).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvBack -> activity?.onBackPressed()
            // The clear buttons switch the active side first, so clearing the drop-off also makes
            // later drags write the drop-off.
            R.id.iv_pickup_del -> {
                isPickupSelected = true
                clearAddressOnCameraMove()
            }
            R.id.iv_dropoff_del -> {
                isPickupSelected = false
                clearAddressOnCameraMove()
            }
            // Uses the last known fix when there is one; otherwise it asks for fresh updates and
            // takes the first. In either case currentLocation keeps what getLastKnownLocation
            // gave, null included, and the idle distance check then treats null as 0.0, 0.0.
            R.id.fabMyLocation -> {
                LocationProvider.CurrentLocationBuilder(activity)
                    .build()
                    .getLastKnownLocation(object : OnSuccessListener<Location> {
                        override fun onSuccess(location: Location?) {
                            currentLocation = location
                            location?.let {
                                focusOnLocation(it.latitude, it.longitude)
                            } ?: run {
                                startLocationUpdates()
                            }
                        }
                    })
            }
            // Saving the chosen type lets onViewCreated highlight the same tab next time.
            R.id.tvMapNormal -> {
                requireView().findViewById<TextView>(R.id.tvMapNormal).isSelected = true
                requireView().findViewById<TextView>(R.id.tvSatellite).isSelected = false
                map?.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                SharedPrefs.with(activity).save(PREF_MAP_VIEW, GoogleMap.MAP_TYPE_NORMAL)
            }
            R.id.tvSatellite -> {
                requireView().findViewById<TextView>(R.id.tvMapNormal).isSelected = false
                requireView().findViewById<TextView>(R.id.tvSatellite).isSelected = true
                map?.setMapType(GoogleMap.MAP_TYPE_HYBRID)
                SharedPrefs.with(activity).save(PREF_MAP_VIEW, GoogleMap.MAP_TYPE_HYBRID)
            }
            R.id.ivNext -> {

                Utils.hideKeyboard(activity as Activity)
                // && binds tighter than ||, so the pickup counts as unset when both coordinates
                // are 0.0, when the field is empty, or when its trimmed text differs from
                // pTempAddress. Example: with pTempAddress "Main Road" and the field edited to
                // "Main Road 5", the check fails. It only blocks when a pickup is required.
                if (pLat == 0.0 && pLng == 0.0 ||
                        requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress).text.length == 0 ||
                        pTempAddress != requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress).text.toString().trim()
                        ) {
                    if (isPickupAddressRequired) {
                        requireView().findViewById<RelativeLayout>(R.id.rootView)?.showSnack(
                                getString(R.string.pickup_address_validation_message)
                        )
                        return
                    }
                }

                // The same three tests for the drop-off always block, whatever the category.
                if (dLat == 0.0 && dLng == 0.0 ||
                        requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress).text.length == 0 ||
                        dTempAddress != requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress).text.toString().trim()
                        ) {
                    requireView().findViewById<RelativeLayout>(R.id.rootView)?.showSnack(
                            getString(R.string.dropoff_address_validation_message)
                    )
                    return
                }

                (activity as HomeActivity).showMarker(
                        LatLng(pLat, pLng),
                        LatLng(dLat, dLng)
                )
                (activity as HomeActivity).findViewById<ImageView>(R.id.ivMarker).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rootView)?.hideKeyboard()

                // The checked values go back into the shared request, which the next screen reads
                // and which onViewCreated reads on a later return here.
                serviceRequest?.pickup_latitude = pLat
                serviceRequest?.pickup_longitude = pLng
                serviceRequest?.pickup_address = pAddress
                serviceRequest?.dropoff_latitude = dLat
                serviceRequest?.dropoff_longitude = dLng
                serviceRequest?.dropoff_address = dAddress
                serviceRequest?.isCurrentLocation = isCurrentLocation
                // The category picks the next screen. Any other category writes the request but
                // does not navigate.
                when(serviceRequest?.category_id) {
                    CategoryId.GAS,
                    CategoryId.MINERAL_WATER,
                    CategoryId.WATER_TANKER -> {
                        fragmentManager?.beginTransaction()?.replace(R.id.container, EnterOrderDetailsFragment())
                                ?.addToBackStack("backstack")?.commit()
                    }
                    CategoryId.FREIGHT,
                    CategoryId.TOW,
                    CategoryId.FREIGHT_2 -> {
                        fragmentManager?.beginTransaction()?.replace(R.id.container, SelectVehicleTypeFragment())
                                ?.addToBackStack("backstack")?.commit()
                    }
                }
            }
        }
    }

    /**
     * Clears the active side and animates to the point at ZOOM_LEVEL. It then marks the move as a
     * gesture, so the idle listener geocodes the new target unless onCameraMoveStarted records
     * another reason first. Null coordinates become 0.0.
     */
    private fun focusOnLocation(latitude: Double?, longitude: Double?) {
        val latLng = LatLng(latitude?: 0.0, longitude?: 0.0)
        val cameraPositionBuilder = CameraPosition.Builder()
                .zoom(ZOOM_LEVEL)
                .target(latLng)
        clearAddressOnCameraMove()
        val cameraPosition = cameraPositionBuilder.build()
        (activity as HomeActivity).googleMapHome.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                        cameraPosition
                )
        )
        cameraMoveReason = GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE
    }

    private fun startLocationUpdates() {
        // Asks for updates every 1000 ms, but the callback removes itself on the first result, so
        // this yields a single fix.
        val locationProvider =
                LocationProvider.LocationUpdatesBuilder(activity).apply {
                    setInterval(1000L)
                    setFastestInterval(1000L)
                }.build()
        locationProvider.startLocationUpdates(object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)
                locationProvider.stopLocationUpdates(this)
                // A fix that comes after this screen was left only stops the updates.
                if (view == null) return
                focusOnLocation(
                        locationResult?.lastLocation?.latitude,
                        locationResult?.lastLocation?.longitude
                )
                (activity as HomeActivity).getMapAsync()
            }

            override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
                super.onLocationAvailability(locationAvailability)
            }
        })
    }

    /**
     * Empties the coordinates and the text of the active side only. Clearing the pickup also sets
     * isPickupAddressRequired, so Next then insists on a pickup.
     */
    private fun clearAddressOnCameraMove() {
        if (isPickupSelected) {
            pLat = 0.0
            pLng = 0.0
            pAddress = ""
            isPickupAddressRequired = true
            requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress).setText(pAddress)
            requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress).hideKeyboard()
        } else {
            dLat = 0.0
            dLng = 0.0
            dAddress = ""
            requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress).setText(dAddress)
            requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress).hideKeyboard()
        }
    }

    /**
     * Resolves the chosen suggestion's place id asynchronously. The field text at click time is
     * recorded as accepted at once, before the lookup fills pLat, pLng and pAddress.
     */
    private val onPickupItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val placeId = adapterPickUp.getItem(position)?.placeId
                mGeoDataClient?.getPlaceById(placeId)?.addOnCompleteListener(mUpdatePickupAddressCallback)
                pTempAddress = requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress).text.toString().trim()
            }
    /**
     * Uses only the first place in the buffer; a failed lookup is ignored. A missing latLng throws
     * at the !!, and only RuntimeRemoteException is caught. The buffer is released after its fields are read.
     */
    private val mUpdatePickupAddressCallback: OnCompleteListener<PlaceBufferResponse> = OnCompleteListener { task ->
        try {
            if (!task.isSuccessful) return@OnCompleteListener
            val places: PlaceBufferResponse? = task.result
            val place: Place? = places?.get(0)
            pLat = place?.latLng!!.latitude
            pLng = place.latLng!!.longitude
            pAddress = "${place.address}"
            val cameraUpdate = CameraUpdateFactory.newLatLng(LatLng(pLat, pLng))
            map?.animateCamera(cameraUpdate)
            places?.release()

        } catch (e: RuntimeRemoteException) {
            Log.e("EnterTransportAddress", "Place query did not complete.", e)
            return@OnCompleteListener
        }
    }
    private val onDropOffItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val placeId = adapterDropOff.getItem(position)?.placeId
                mGeoDataClient?.getPlaceById(placeId)?.addOnCompleteListener(mUpdateDropOffAddressCallback)
                dTempAddress = requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress).text.toString().trim()
            }
    /**
     * Drop-off twin of the pickup callback above; it writes dLat, dLng and dAddress under the same
     * rules.
     */
    private val mUpdateDropOffAddressCallback: OnCompleteListener<PlaceBufferResponse> = OnCompleteListener { task ->
        try {
            if (!task.isSuccessful) return@OnCompleteListener
            val places: PlaceBufferResponse? = task.result
            val place: Place? = places?.get(0)
            dLat = place?.latLng!!.latitude
            dLng = place.latLng!!.longitude
            dAddress = "${place.address}"
            val cameraUpdate = CameraUpdateFactory.newLatLng(LatLng(dLat, dLng))
            map?.animateCamera(cameraUpdate)
            places?.release()

        } catch (e: RuntimeRemoteException) {
            Log.e("EnterTransportAddress", "Place query did not complete.", e)
            return@OnCompleteListener
        }
    }

    /**
     * The listeners must be detached because the activity's map outlives this view and both
     * listeners call requireView, which throws once the view is gone.
     */
    override fun onDestroyView() {
        Utils.hideKeyboard(activity as Activity)
        super.onDestroyView()
        map?.setOnCameraMoveStartedListener(null)
        map?.setOnCameraIdleListener(null)
    }

    /**
     * A non-null fragment supplies the activity and receives the result in its own
     * onActivityResult. With null, the activity starts the overlay and receives the result itself.
     */
    fun placePicker(fragment: Fragment?, activityMain: Activity, requestCode: Int) {
        var activityMain = activityMain
        if (fragment != null) {
            activityMain = fragment.activity as Activity
        }

        // Set the fields to specify which types of place data to return after the user has made a selection.
        val fields = listOf(
                com.google.android.libraries.places.api.model.Place.Field.ID,
                com.google.android.libraries.places.api.model.Place.Field.NAME,
                com.google.android.libraries.places.api.model.Place.Field.LAT_LNG,
                com.google.android.libraries.places.api.model.Place.Field.ADDRESS
        )

        if (isoCode.isNullOrEmpty()) {
            isoCode = "TN"
        }
        // OVERLAY mode shows the search on top of the current screen. The requested fields include
        // LAT_LNG and ADDRESS, the two that onActivityResult reads.
        val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                .build(activityMain)

        if (fragment == null) activityMain.startActivityForResult(intent, requestCode) else fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * Only RESULT_OK with one of the two request codes is handled; a cancelled or failed search
     * leaves that side unchanged. Both branches mark the chosen address as accepted, and a pickup
     * chosen here is no longer required.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == AUTOCOMPLETE_REQUEST_CODE_FROM) {

            val place = Autocomplete.getPlaceFromIntent(data!!)
            pLat = place.latLng!!.latitude
            pLng = place.latLng!!.longitude
            pAddress = "${place.address}"
            pTempAddress = pAddress
            isPickupAddressRequired = false
            requireView().findViewById<AutoCompleteTextView>(R.id.acPickupAddress).setText(pAddress)
            val cameraUpdate = CameraUpdateFactory.newLatLng(LatLng(pLat, pLng))
            map?.animateCamera(cameraUpdate)

        } else if (resultCode == Activity.RESULT_OK && requestCode == AUTOCOMPLETE_REQUEST_CODE_TO) {

            val place = Autocomplete.getPlaceFromIntent(data!!)
            dLat = place.latLng!!.latitude
            dLng = place.latLng!!.longitude
            dAddress = "${place.address}"
            dTempAddress = dAddress
            requireView().findViewById<AutoCompleteTextView>(R.id.acDropOffAddress).setText(dAddress)
            val cameraUpdate = CameraUpdateFactory.newLatLng(LatLng(dLat, dLng))
            map?.animateCamera(cameraUpdate)
        }
    }
}
