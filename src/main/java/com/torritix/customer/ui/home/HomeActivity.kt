/*
 * Hosts the booking flow: onCreate sets up location, Places and the map fragment, then puts
 * ServicesFragment into R.id.container unless the activity is being restored. The map arrives
 * later in onMapReady, which stores it in googleMapHome, applies the saved map type and tells the
 * ServicesFragment in the container; until then isMapReady is false and showMarker must not be
 * called. Booking fragments share serviceRequestModel and serviceDetails through this activity,
 * and showMarker writes the pickup-to-drop distance into that order. Permission and activity
 * results are forwarded to locationProvider, and each context gets its language from
 * LocaleManager.
 */
package com.torritix.customer.ui.home

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.torritix.customer.R
import com.torritix.customer.ui.home.services.ServicesFragment
import com.torritix.customer.ui.home.support.SupportActivity
import com.torritix.customer.ui.menu.AboutUsActivity
import com.torritix.customer.ui.menu.ReferralActivity
import com.torritix.customer.ui.menu.bookings.BookingsActivity
import com.torritix.customer.ui.menu.contactUs.ContactUsActivity
import com.torritix.customer.ui.menu.etokens.ETokenActivity
import com.torritix.customer.ui.menu.payments.PaymentsActivity
import com.torritix.customer.ui.menu.settings.SettingsActivity
import com.torritix.customer.webservices.models.ServiceRequestModel
import com.torritix.customer.webservices.models.homeapi.ServiceDetails
import com.torritix.utilities.LocaleManager
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.constants.PREF_MAP_VIEW
import com.torritix.utilities.location.LocationProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.Places
import java.util.Locale

/**
 * Home screen: the shared map, the booking fragments in R.id.container and the side menu.
 */
class HomeActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * The order being built, changed in place by the booking screens; ServicesFragment starts a new
     * one for each service picked.
     */
    var serviceRequestModel = ServiceRequestModel()

    /**
     * Reply of POST /user/service/homeApi: the brands (categories) of the service in use.
     */
    var serviceDetails: ServiceDetails? = null

    /**
     * Set only by onMapReady; reading it before then throws, so callers check isMapReady first.
     */
    lateinit var googleMapHome: GoogleMap
    lateinit var locationProvider: LocationProvider
    private var mapFragment: SupportMapFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Built here so that onRequestPermissionsResult and onActivityResult below can forward to
        // it; both need it to exist.
        locationProvider = LocationProvider.CurrentLocationBuilder(this).build()
        // The address pickers of DropOffLocationFragment need the Places SDK set up first.
        if (!Places.isInitialized()) Places.initialize(applicationContext, "YOUR_GOOGLE_MAPS_API_KEY")
        // Null if the layout has no SupportMapFragment under R.id.map, in which case getMapAsync
        // does nothing and the map never becomes ready.
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        getMapAsync()
        setMenuListeners()
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, ServicesFragment()).commit()
        }
    }

    /**
     * Checks whether the lateinit map has been assigned, without reading it.
     */
    fun isMapReady(): Boolean = ::googleMapHome.isInitialized

    /**
     * Asks the map fragment for the map again; onMapReady re-applies the saved map type.
     */
    fun getMapAsync() {
        mapFragment?.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        googleMapHome = googleMap
        // The map type chosen on DropOffLocationFragment.
        googleMapHome.mapType = SharedPrefs.with(this).getInt(PREF_MAP_VIEW, GoogleMap.MAP_TYPE_NORMAL)
        (supportFragmentManager.findFragmentById(R.id.container) as? ServicesFragment)?.onMapReady()
    }

    /**
     * Pins the chosen pickup and drop-off, fits the camera to both and keeps their straight
     * distance (km) on the order for pricing.
     */
    fun showMarker(pickup: LatLng, drop: LatLng) {
        // Removes every marker and line on the shared map, including those drawn by other screens,
        // before pinning the two points.
        googleMapHome.clear()
        googleMapHome.addMarker(MarkerOptions().position(pickup).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_m_location_pin)))
        googleMapHome.addMarker(MarkerOptions().position(drop).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_drop_location_mrkr)))
        val bounds = LatLngBounds.Builder().include(pickup).include(drop).build()
        // Padding is four times fab_margin in pixels on each side; for example a 16 dp margin at
        // density 2 is 32 px, giving 128 px of padding.
        googleMapHome.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, resources.getDimensionPixelSize(R.dimen.fab_margin) * 4))
        val results = FloatArray(1)
        // distanceBetween writes the straight-line distance in metres into results[0]; one element
        // is enough because no bearings are wanted.
        Location.distanceBetween(pickup.latitude, pickup.longitude, drop.latitude, drop.longitude, results)
        // Metres to kilometres: 2500 m becomes 2.5.
        serviceRequestModel.order_distance = results[0] / 1000f
    }

    fun openMenu() {
        findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
    }

    /**
     * Each menu entry opens its screen.
     */
    private fun setMenuListeners() {
        // Maps each menu view id to the activity it starts; every id must exist in the layout, or
        // setting its listener throws.
        val screens = mapOf(
            R.id.tvMenuBookings to BookingsActivity::class.java,
            R.id.tvMenuETokens to ETokenActivity::class.java,
            R.id.tvMenuPayments to PaymentsActivity::class.java,
            R.id.tvMenuSettings to SettingsActivity::class.java,
            R.id.tvMenuContactUs to ContactUsActivity::class.java,
            R.id.tvMenuSupport to SupportActivity::class.java,
            R.id.tvMenuReferral to ReferralActivity::class.java,
            R.id.tvMenuAboutUs to AboutUsActivity::class.java
        )
        for ((id, screen) in screens) {
            findViewById<View>(id).setOnClickListener {
                // The drawer is shut first, so it is closed when the user comes back.
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
                startActivity(Intent(this, screen))
            }
        }
    }

    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        // Back closes an open drawer instead of leaving the screen or popping fragments.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START)
        else super.onBackPressed()
    }

    /**
     * The location permission asked by locationProvider is answered here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Called after super, so fragments still get their results, while locationProvider sees
        // every request code.
        locationProvider.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        locationProvider.onActivityResult(requestCode, resultCode, data)
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context in the language stored by LocaleManager so resources load in it;
        // newBase is required to be non-null.
        super.attachBaseContext(LocaleManager.setLocale(newBase!!))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // Sets the same language on the override configuration, which AppCompat applies on top of
        // the base context.
        overrideConfiguration?.setLocale(Locale(LocaleManager.getLanguage(this)))
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
