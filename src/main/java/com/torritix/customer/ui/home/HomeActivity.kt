package com.torritix.customer.ui.home

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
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
class HomeActivity : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener {

    /**
     * The order being built. Every booking screen reads it from here and changes it in place; a
     * new one is made when a category is picked on ServicesFragment.
     */
    var serviceRequestModel = ServiceRequestModel()

    /**
     * Reply of POST /user/service/homeApi for the category in use: its brands (categories) and the
     * nearby drivers.
     */
    var serviceDetails: ServiceDetails? = null

    /**
     * Set by onMapReady; fragments only read it once the map is ready (isMapReady).
     */
    lateinit var googleMapHome: GoogleMap
    lateinit var locationProvider: LocationProvider
    private var mapFragment: SupportMapFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        locationProvider = LocationProvider.CurrentLocationBuilder(this).build()
        // The address pickers of DropOffLocationFragment need the Places SDK set up first.
        if (!Places.isInitialized()) {
            Places.initialize(applicationContext, "YOUR_GOOGLE_MAPS_API_KEY")
        }
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        getMapAsync()
        setMenuListeners()
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, ServicesFragment())
                .commit()
        }
    }

    fun isMapReady(): Boolean = ::googleMapHome.isInitialized

    /**
     * Asks the map fragment for the map again; onMapReady re-applies the saved map type.
     */
    fun getMapAsync() {
        mapFragment?.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        googleMapHome = googleMap
        // 1 is GoogleMap.MAP_TYPE_NORMAL, the default; DropOffLocationFragment saves the choice.
        googleMapHome.mapType = SharedPrefs.with(this).getInt(PREF_MAP_VIEW, GoogleMap.MAP_TYPE_NORMAL)
        googleMapHome.uiSettings.isTiltGesturesEnabled = false
        googleMapHome.uiSettings.isMyLocationButtonEnabled = false
        // The home fragment waits for the map before drawing drivers and reading the centre.
        (supportFragmentManager.findFragmentById(R.id.container) as? ServicesFragment)?.onMapReady()
    }

    /**
     * Shows the chosen pickup and drop-off with their pins and fits the camera to both. The straight
     * distance between them (km) is kept on the order for pricing.
     */
    fun showMarker(pickup: LatLng, drop: LatLng) {
        if (!isMapReady()) return
        googleMapHome.clear()
        googleMapHome.addMarker(
            MarkerOptions().position(drop)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_drop_location_mrkr))
        )
        // Gas and water orders have no pickup point (0, 0), so only the drop-off is shown.
        if (pickup.latitude != 0.0 || pickup.longitude != 0.0) {
            googleMapHome.addMarker(
                MarkerOptions().position(pickup)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_m_location_pin))
            )
            val bounds = LatLngBounds.Builder().include(pickup).include(drop).build()
            googleMapHome.animateCamera(
                CameraUpdateFactory.newLatLngBounds(bounds, resources.getDimensionPixelSize(R.dimen.fab_margin) * 4)
            )
            val results = FloatArray(1)
            Location.distanceBetween(pickup.latitude, pickup.longitude, drop.latitude, drop.longitude, results)
            serviceRequestModel.order_distance = results[0] / 1000f
        } else {
            googleMapHome.animateCamera(CameraUpdateFactory.newLatLng(drop))
            serviceRequestModel.order_distance = 0f
        }
    }

    fun openMenu() {
        findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
    }

    private fun setMenuListeners() {
        findViewById<TextView>(R.id.tvMenuBookings).setOnClickListener(this)
        findViewById<TextView>(R.id.tvMenuETokens).setOnClickListener(this)
        findViewById<TextView>(R.id.tvMenuPayments).setOnClickListener(this)
        findViewById<TextView>(R.id.tvMenuSettings).setOnClickListener(this)
        findViewById<TextView>(R.id.tvMenuContactUs).setOnClickListener(this)
        findViewById<TextView>(R.id.tvMenuSupport).setOnClickListener(this)
        findViewById<TextView>(R.id.tvMenuReferral).setOnClickListener(this)
        findViewById<TextView>(R.id.tvMenuAboutUs).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val screen = when (v?.id) {
            R.id.tvMenuBookings -> BookingsActivity::class.java
            R.id.tvMenuETokens -> ETokenActivity::class.java
            R.id.tvMenuPayments -> PaymentsActivity::class.java
            R.id.tvMenuSettings -> SettingsActivity::class.java
            R.id.tvMenuContactUs -> ContactUsActivity::class.java
            R.id.tvMenuSupport -> SupportActivity::class.java
            R.id.tvMenuReferral -> ReferralActivity::class.java
            R.id.tvMenuAboutUs -> AboutUsActivity::class.java
            else -> null
        } ?: return
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        startActivity(Intent(this, screen))
    }

    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
            // Back to the home screen: the centre pin is shown again for the next order.
            if (supportFragmentManager.backStackEntryCount == 0) {
                findViewById<ImageView>(R.id.ivMarker)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The location permission asked by locationProvider is answered here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        locationProvider.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        locationProvider.onActivityResult(requestCode, resultCode, data)
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleManager.setLocale(newBase!!))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        overrideConfiguration?.setLocale(Locale(LocaleManager.getLanguage(this)))
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
