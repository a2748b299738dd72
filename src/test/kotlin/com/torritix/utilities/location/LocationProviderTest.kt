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
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/**
 * The address of a point comes from the device's Geocoder, off the main thread, and reaches the
 * listener on it.
 */
@RunWith(RobolectricTestRunner::class)
class LocationProviderTest {

    @Test
    fun addressOfAPointThroughGeocoder() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val found = Address(Locale.US).apply {
            setAddressLine(0, "Av. Reforma 222")
            setAddressLine(1, "Juárez, Ciudad de México")
            latitude = 19.4326
            longitude = -99.1332
        }
        shadowOf(Geocoder(activity)).setFromLocation(listOf(found))

        var text: String? = null
        var results: List<Address>? = null
        LocationProvider.CurrentLocationBuilder(activity).build()
            .getAddressFromLatLng(19.4326, -99.1332, object : LocationProvider.OnAddressListener {
                override fun getAddress(address: String, result: List<Address>) {
                    text = address
                    results = result
                }
            })

        waitUntil { text != null }
        assertEquals("Av. Reforma 222, Juárez, Ciudad de México", text)
        assertEquals(listOf(found), results)
    }
}
