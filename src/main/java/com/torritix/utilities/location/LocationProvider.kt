package com.torritix.utilities.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.OnSuccessListener
import java.util.Locale
import java.util.concurrent.Executors

/**
 * The device's location and reverse geocoding, from Android's LocationManager and Geocoder,
 * answered through the Play services listener types.
 *
 * Asks for the location permission when needed (from the fragment when one is given, else from the
 * activity); its answer must be passed to onRequestPermissionsResult, and the location-settings
 * screen's answer to onActivityResult. Without the permission no listener is called.
 */
class LocationProvider private constructor(
    private val activity: Activity?,
    private val fragment: Fragment?,
    private val interval: Long,
    private val fastestInterval: Long
) {

    /**
     * Receives the address of a point: its text ("" when none was found) and the Geocoder results.
     */
    interface OnAddressListener {
        fun getAddress(address: String, result: List<Address>)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Work waiting for the permission answer. */
    private val pendingOnPermission = ArrayList<() -> Unit>()

    /** Location updates waiting for location to be switched on in the settings. */
    private val pendingOnSettings = ArrayList<LocationCallback>()

    /** Listeners registered with LocationManager for each callback. */
    private val updateListeners = HashMap<LocationCallback, LocationListener>()

    private val context: Context?
        get() = activity ?: fragment?.activity

    private val locationManager: LocationManager?
        get() = context?.applicationContext?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    /**
     * Gives the most recent fix any provider knows, or null when none has one.
     */
    fun getLastKnownLocation(listener: OnSuccessListener<in Location>) {
        withPermission {
            @Suppress("UNCHECKED_CAST")
            (listener as OnSuccessListener<Location?>).onSuccess(lastKnownLocation())
        }
    }

    /**
     * Delivers fixes to callback every interval ms (never closer than fastestInterval) until
     * stopLocationUpdates. Opens the location settings first when location is switched off.
     */
    fun startLocationUpdates(callback: LocationCallback) {
        withPermission {
            if (enabledProviders().isEmpty()) {
                pendingOnSettings.add(callback)
                openLocationSettings()
            } else {
                requestUpdates(callback)
            }
        }
    }

    fun stopLocationUpdates(callback: LocationCallback) {
        pendingOnSettings.remove(callback)
        updateListeners.remove(callback)?.let { locationManager?.removeUpdates(it) }
    }

    /**
     * Looks up the address of the point off the main thread and gives it on the main thread.
     */
    fun getAddressFromLatLng(latitude: Double, longitude: Double, listener: OnAddressListener) {
        val context = context ?: return
        geocoderExecutor.execute {
            val results: List<Address> = try {
                Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1) ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
            val text = results.firstOrNull()?.let { addressText(it) } ?: ""
            mainHandler.post { listener.getAddress(text, results) }
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_LOCATION_PERMISSION) return
        val actions = ArrayList(pendingOnPermission)
        pendingOnPermission.clear()
        if (hasPermission()) actions.forEach { it() }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_LOCATION_SETTINGS) return
        val callbacks = ArrayList(pendingOnSettings)
        pendingOnSettings.clear()
        if (enabledProviders().isNotEmpty()) callbacks.forEach { requestUpdates(it) }
    }

    private fun withPermission(action: () -> Unit) {
        if (hasPermission()) {
            action()
            return
        }
        pendingOnPermission.add(action)
        if (pendingOnPermission.size > 1) return
        when {
            fragment != null -> fragment.requestPermissions(PERMISSIONS, REQUEST_LOCATION_PERMISSION)
            activity != null -> ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_LOCATION_PERMISSION)
        }
    }

    private fun hasPermission(): Boolean {
        val context = context ?: return false
        return PERMISSIONS.any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun enabledProviders(): List<String> {
        val manager = locationManager ?: return emptyList()
        return USED_PROVIDERS.filter {
            manager.allProviders.contains(it) && manager.isProviderEnabled(it)
        }
    }

    @SuppressLint("MissingPermission")
    private fun lastKnownLocation(): Location? {
        val manager = locationManager ?: return null
        return manager.allProviders
            .mapNotNull { provider ->
                try {
                    manager.getLastKnownLocation(provider)
                } catch (e: SecurityException) {
                    null
                }
            }
            .maxByOrNull { it.time }
    }

    @SuppressLint("MissingPermission")
    private fun requestUpdates(callback: LocationCallback) {
        val manager = locationManager ?: return
        if (updateListeners.containsKey(callback)) return
        val listener = object : LocationListener {
            private var lastDelivered = 0L

            override fun onLocationChanged(location: Location) {
                val now = System.currentTimeMillis()
                if (lastDelivered != 0L && now - lastDelivered < fastestInterval) return
                lastDelivered = now
                callback.onLocationResult(LocationResult.create(listOf(location)))
            }
        }
        updateListeners[callback] = listener
        for (provider in enabledProviders()) {
            manager.requestLocationUpdates(provider, interval, 0f, listener, Looper.getMainLooper())
        }
    }

    private fun openLocationSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        when {
            fragment != null -> fragment.startActivityForResult(intent, REQUEST_LOCATION_SETTINGS)
            activity != null -> activity.startActivityForResult(intent, REQUEST_LOCATION_SETTINGS)
        }
    }

    private fun addressText(address: Address): String {
        if (address.maxAddressLineIndex >= 0) {
            return (0..address.maxAddressLineIndex).mapNotNull { address.getAddressLine(it) }.joinToString(", ")
        }
        return listOfNotNull(address.featureName, address.thoroughfare, address.locality,
            address.adminArea, address.countryName).distinct().joinToString(", ")
    }

    /**
     * A provider for the last known fix and addresses. Pass the fragment when it asks, so the
     * permission answer reaches its onRequestPermissionsResult.
     */
    class CurrentLocationBuilder(private val activity: Activity?, private val fragment: Fragment? = null) {
        fun build(): LocationProvider = LocationProvider(activity, fragment, DEFAULT_INTERVAL, DEFAULT_INTERVAL)
    }

    /**
     * A provider for location updates at the given intervals (ms).
     */
    class LocationUpdatesBuilder(private val activity: Activity?) {
        private var interval = DEFAULT_INTERVAL
        private var fastestInterval = DEFAULT_INTERVAL

        fun setInterval(interval: Long): LocationUpdatesBuilder {
            this.interval = interval
            return this
        }

        fun setFastestInterval(fastestInterval: Long): LocationUpdatesBuilder {
            this.fastestInterval = fastestInterval
            return this
        }

        fun build(): LocationProvider = LocationProvider(activity, null, interval, fastestInterval)
    }

    companion object {
        const val REQUEST_LOCATION_PERMISSION = 1001
        const val REQUEST_LOCATION_SETTINGS = 1002
        private const val DEFAULT_INTERVAL = 10000L

        private val PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        private val USED_PROVIDERS = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)

        private val geocoderExecutor = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "geocoder").apply { isDaemon = true }
        }
    }
}
