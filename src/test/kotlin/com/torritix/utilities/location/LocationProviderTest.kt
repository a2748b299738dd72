/*
 * PointGeocoder is a Robolectric shadow that answers Geocoder.getFromLocation with one two-line
 * address built from the point asked for. The test installs it through @Config and asks
 * LocationProvider for the address of a point. It polls the main looper until the listener runs,
 * then checks the joined text, the single result's longitude and the thread the listener ran on.
 */
package com.torritix.utilities.location

import android.app.Activity
import android.location.Address
import android.location.Geocoder
import com.torritix.customer.testutil.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/**
 * The device's Geocoder here: one address, two lines, naming the point asked for.
 */
@Implements(Geocoder::class)
class PointGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.US).apply {
            setAddressLine(0, "Av. Reforma 222")
            // Kotlin prints the doubles as given, so 19.4326 and -99.1332 make the line "near
            // 19.4326,-99.1332".
            setAddressLine(1, "near $latitude,$longitude")
            this.latitude = latitude
            this.longitude = longitude
        })
}

/**
 * The address of a point comes from the device's Geocoder, off the main thread, and reaches the
 * listener on it as the address lines joined.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PointGeocoder::class])
class LocationProviderTest {

    @Test
    fun addressOfAPointThroughGeocoder() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var text: String? = null
        var results: List<Address>? = null
        var onMainThread = false

        LocationProvider.CurrentLocationBuilder(activity).build()
            .getAddressFromLatLng(19.4326, -99.1332, object : LocationProvider.OnAddressListener {
                override fun getAddress(address: String, result: List<Address>) {
                    // Checked inside the callback, because the Robolectric test itself runs on the
                    // main thread; a call from the background lookup would set this to false.
                    onMainThread = android.os.Looper.myLooper() == android.os.Looper.getMainLooper()
                    text = address
                    results = result
                }
            })

        // waitUntil idles the main looper, so the result posted back from the background lookup is
        // delivered here. The two lines, joined by ", ", give the text expected below.
        waitUntil { text != null }
        assertEquals("Av. Reforma 222, near 19.4326,-99.1332", text)
        // A delta of 0.0 demands the exact value. The ?: 0.0 turns a missing result into a failed
        // comparison instead of a null error.
        assertEquals(-99.1332, results?.single()?.longitude ?: 0.0, 0.0)
        assertEquals(true, onMainThread)
    }
}
