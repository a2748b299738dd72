package com.torritix.customer.menu

import android.content.Intent
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.testutil.waitUntil
import com.torritix.customer.ui.menu.bookings.upcoming.track.TrackActivity
import com.torritix.utilities.AppSocket
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * Tracking an accepted order draws the stand-in's Directions route from pickup to drop-off
 * on the map, with the loader gone once it came, and puts the driver where the socket says.
 */
@RunWith(RobolectricTestRunner::class)
class TrackOrderTest {

    @get:Rule
    val backend = BackendRule()

    /** The Maps stand-in draws nothing; what it holds is read from its lists. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> held(map: GoogleMap, field: String): List<T> =
        GoogleMap::class.java.getDeclaredField(field).apply { isAccessible = true }.get(map) as List<T>

    private fun near(expected: LatLng, actual: LatLng) {
        assertEquals(expected.latitude, actual.latitude, 1e-5)
        assertEquals(expected.longitude, actual.longitude, 1e-5)
    }

    @Test
    fun routeAndDriverOnTheMap() {
        backend.signIn()
        val id = OrderFixtures.book(OrderFixtures.GAS)
        backend.server.acceptOrder(id)
        val intent = Intent(RuntimeEnvironment.getApplication(), TrackActivity::class.java)
            .putExtra("order", backend.server.orderJson(backend.server.order(id)))
        val activity = Robolectric.buildActivity(TrackActivity::class.java, intent).setup().get()
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }

        waitUntil { map != null && held<Polyline>(map!!, "polylines").isNotEmpty() }
        // The stand-in's route runs along the pickup's latitude to the drop-off's longitude, then on.
        val route = held<Polyline>(map!!, "polylines").single().points
        assertEquals(17, route.size)
        near(LatLng(19.4326, -99.1332), route.first())
        near(LatLng(19.4326, -99.1500), route[8])
        near(LatLng(19.4420, -99.1500), route.last())
        assertEquals(2, held<Marker>(map!!, "markers").size)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true }

        waitUntil { AppSocket.get().isConnected() }
        backend.server.moveDriver(id, 19.4350, -99.1400)
        waitUntil { held<Marker>(map!!, "markers").size == 3 }
        near(LatLng(19.4350, -99.1400), held<Marker>(map!!, "markers").last().position)
    }
}
