/*
 * Tests address entry on the home drop-off screen and in GetAddressActivity. Text typed into the
 * AutoCompleteTextView opens a popup of suggestions, and a tapped row fills the field before the
 * place's point is looked up. A map drag or the my-location button fills the field from a point
 * instead. AddressGeocoder is installed as a shadow for the whole class. pick makes the window
 * visible and focused before typing, and the tests pass their conditions to HomeFlow.settle.
 */
package com.torritix.customer.home

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.AutoCompleteTextView
import android.widget.ListView
import com.torritix.customer.R
import com.torritix.customer.home.HomeFlow.settle
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.ui.home.orderdetails.supplies.EnterOrderDetailsFragment
import com.torritix.customer.ui.home.services.ServicesFragment
import com.torritix.customer.ui.menu.etokens.GetAddressActivity
import com.torritix.utilities.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowViewRootImpl
import org.robolectric.util.ReflectionHelpers.getField
import org.robolectric.util.ReflectionHelpers.setField

/**
 * Typed text lists Places suggestions; a tapped one gives its address and point. A drag of the map
 * on the drop-off screen gives the address under its centre.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AddressGeocoder::class])
class AddressSuggestionsTest {

    @get:Rule
    val backend = BackendRule()

    /** Types text into ac and taps the first suggestion; beforeLookup runs before its place is looked up. */
    private fun pick(ac: AutoCompleteTextView, text: String, beforeLookup: () -> Unit = {}) {
        // The window is shown and focused, as on a device.
        setField(getField<Any>(ac, "mAttachInfo"), "mWindowVisibility", 0)
        // Window focus is given to the root before the field is clicked and asked for focus.
        Shadow.extract<ShadowViewRootImpl>(ac.rootView.parent).callWindowFocusChanged(true)
        ac.performClick()
        ac.requestFocus()
        ac.setText(text)
        // Typing alone does not assert anything; the wait is for the suggestion popup to be
        // showing.
        settle { ac.isPopupShowing }
        val list = shadowOf(getApplication()).latestPopupWindow.contentView as ListView
        // Taps row 0 through the popup's ListView, passing a view made by the field's own adapter
        // for that position.
        list.performItemClick(ac.adapter.getView(0, null, list), 0, 0)
        // Runs after the tap but before the final settle, so whatever it does happens before the
        // looked-up place comes back.
        beforeLookup()
        settle { true }
    }

    @Test
    fun dropOffSuggestionOnHome() {
        // The user returned by startHome is not needed here.
        val (_, activity) = HomeFlow.startHome(backend)
        HomeFlow.openService(activity, "Gas")
        val ac = activity.findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)
        pick(ac, "chapul")
        val address = "Chapultepec, Miguel Hidalgo, Ciudad de Mexico, Mexico"
        // The field shows the whole suggestion, place name plus address, while the request below
        // keeps only the address part.
        assertEquals("Bosque de Chapultepec, $address", ac.text.toString())
        HomeFlow.click(activity, R.id.ivNext)
        HomeFlow.awaitScreen<EnterOrderDetailsFragment>(activity)
        with(activity.serviceRequestModel) {
            assertEquals(address, dropoff_address)
            // The point must equal the picked place's to within 1e-9 degrees.
            assertEquals(19.4204, dropoff_latitude!!, 1e-9)
            assertEquals(-99.1819, dropoff_longitude!!, 1e-9)
        }
    }

    @Test
    fun dragAndLocationButtonSetTheDropOffAddress() {
        val (_, activity) = HomeFlow.startHome(backend)
        HomeFlow.openService(activity, "Gas")
        val mapView = activity.supportFragmentManager.findFragmentById(R.id.map)!!.requireView()
        val time = SystemClock.uptimeMillis()
        // Down, move and up at x 100 make a 200-pixel drag downward, from y 100 to y 300, all
        // stamped with the same time.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, y, 0))
        }
        val ac = activity.findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)
        // The field must show HomeFlow.ADDRESS once the drag ends.
        settle { ac.text.toString() == HomeFlow.ADDRESS }
        // Dragged down, so the centre moved north.
        assertTrue(activity.googleMapHome.cameraPosition.target.latitude > HomeFlow.LAT)
        // The location button moves back to the device's fix, so the request then carries
        // HomeFlow.LAT and HomeFlow.LNG exactly.
        HomeFlow.click(activity, R.id.fabMyLocation)
        settle { ac.text.toString() == HomeFlow.ADDRESS }
        HomeFlow.click(activity, R.id.ivNext)
        HomeFlow.awaitScreen<EnterOrderDetailsFragment>(activity)
        assertEquals(HomeFlow.LAT, activity.serviceRequestModel.dropoff_latitude!!, 1e-9)
        assertEquals(HomeFlow.LNG, activity.serviceRequestModel.dropoff_longitude!!, 1e-9)
    }

    @Test
    fun getAddressReturnsChosenSuggestion() {
        HomeFlow.startHome(backend)
        // No extras, as NewETokensFragment sends with no address shown.
        val activity = Robolectric.buildActivity(GetAddressActivity::class.java).setup().get()
        val ac = activity.findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)
        // The adapter is not yet there right after setup, so typing must wait for it.
        settle { ac.adapter != null }
        pick(ac, "chapul")
        // Next before the place is looked up: the earlier point is not given back.
        pick(ac, "macro") { HomeFlow.click(activity, R.id.ivNext) }
        // The first Next, tapped while the second place was still being looked up, leaves the
        // activity open.
        assertFalse(activity.isFinishing)
        HomeFlow.click(activity, R.id.ivNext)
        // The second Next returns RESULT_OK with the second pick's address and point, not the
        // first pick's.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        with(shadowOf(activity).resultIntent) {
            assertEquals("Macroplaza, Centro, Monterrey, Nuevo Leon, Mexico", getStringExtra(Constants.ADDRESS))
            assertEquals(25.6694, getDoubleExtra(Constants.LATITUDE, 0.0), 1e-9)
            assertEquals(-100.3099, getDoubleExtra(Constants.LONGITUDE, 0.0), 1e-9)
        }
    }

    /** With no last fix the location buttons wait for one: after the drop-off screen was left, and on the address picker. */
    @Test
    fun locationFixesThatComeLater() {
        val (_, home) = HomeFlow.startHome(backend)
        HomeFlow.openService(home, "Gas")
        val manager = home.application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Clears the last known fix of every provider, so a location button has no fix to use at
        // once.
        val forget = { manager.allProviders.forEach { shadowOf(manager).setLastKnownLocation(it, null) } }
        forget()
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 19.44; longitude = -99.14 }
        HomeFlow.click(home, R.id.fabMyLocation)
        // The screen is left with the button still waiting, so the later fix arrives after the
        // drop-off screen is gone.
        home.onBackPressed()
        HomeFlow.awaitScreen<ServicesFragment>(home)
        shadowOf(manager).simulateLocation(fix.apply { time = System.currentTimeMillis() })
        settle { true }

        val activity = Robolectric.buildActivity(GetAddressActivity::class.java).setup().get()
        val ac = activity.findViewById<AutoCompleteTextView>(R.id.acDropOffAddress)
        settle { ac.adapter != null }
        // Cleared again, so the picker's button also starts with no last fix.
        forget()
        HomeFlow.click(activity, R.id.fabMyLocation)
        // A copy of the same point, stamped two seconds ahead of now.
        shadowOf(manager).simulateLocation(Location(fix).apply { time = System.currentTimeMillis() + 2000 })
        settle { ac.text.toString() == HomeFlow.ADDRESS }
        HomeFlow.click(activity, R.id.ivNext)
        // The result carries the later fix's latitude, 19.44.
        assertEquals(19.44, shadowOf(activity).resultIntent.getDoubleExtra(Constants.LATITUDE, 0.0), 1e-9)
    }
}
