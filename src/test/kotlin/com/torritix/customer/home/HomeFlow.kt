/*
 * Drives HomeActivity through Robolectric for the home tests. startHome signs a user in through
 * BackendRule, grants both location permissions, gives the GPS provider a last known fix at LAT
 * and LNG, and brings the activity up to visible. AddressGeocoder replaces Geocoder so any reverse
 * lookup returns ADDRESS, which gasOrder waits to see under the map before it picks a service. The
 * later steps poll with settle, which advances the main looper in 20 ms slices, so screens reached
 * through posted or delayed work are in place before a test reads them.
 */
package com.torritix.customer.home

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.testutil.waitUntil
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.ui.home.dropofflocation.DropOffLocationFragment
import com.torritix.customer.ui.home.orderdetails.supplies.EnterOrderDetailsFragment
import com.torritix.stubs.backend.Model
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration
import java.util.Locale

/**
 * Every point has ADDRESS (use with @Config(shadows = [AddressGeocoder::class])).
 */
@Implements(Geocoder::class)
class AddressGeocoder {
    /**
     * Robolectric runs this in place of Geocoder.getFromLocation and ignores maxResults. It
     * returns one Address whose coordinates echo the query, so code that reads the coordinates
     * back off the result sees the point it asked about.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, @Suppress("UNUSED_PARAMETER") maxResults: Int): List<Address> =
        listOf(Address(Locale.US).apply {
            setAddressLine(0, HomeFlow.ADDRESS); this.latitude = latitude; this.longitude = longitude; countryCode = "MX"
        })
}

/**
 * Steps shared by the home tests: a signed-in user at the seed location opens Home and picks a
 * service.
 */
object HomeFlow {
    /**
     * LAT and LNG are the GPS fix that startHome seeds.
     */
    const val LAT = 19.4326
    const val LNG = -99.1332
    const val ADDRESS = "Av. Juarez 10, Centro, CDMX"

    /**
     * Permissions are granted before create(). The fix is stored after create() but before
     * start(), so it is already there when the activity starts, resumes and becomes visible.
     */
    fun startHome(backend: BackendRule): Pair<Model.User, HomeActivity> {
        val user = backend.signIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val controller = Robolectric.buildActivity(HomeActivity::class.java).create()
        // LocationProvider reads the application's LocationManager.
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        @Suppress("DEPRECATION")
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = LAT; longitude = LNG; time = System.currentTimeMillis()
        })
        // postCreate(null) runs with no saved state, as on a fresh launch.
        val activity = controller.start().postCreate(null).resume().visible().get()
        return user to activity
    }

    /** Idles the main looper, letting frames and short delays pass, until cond holds. */
    fun settle(cond: () -> Boolean) = waitUntil {
        // Each poll moves the looper clock on 20 ms and runs any posted or delayed runnables that
        // fall due in that window, then checks cond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        cond()
    }

    fun current(activity: HomeActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.container)

    /**
     * T must be reified so that the as? check can test the real fragment class. The wait ends only
     * when the container holds a T and that fragment's view has been created.
     */
    inline fun <reified T : Fragment> awaitScreen(activity: HomeActivity): T {
        settle { (current(activity) as? T)?.view != null }
        return current(activity) as T
    }

    /** Taps the row of a RecyclerView whose TextView textId reads text. */
    fun tapRow(activity: Activity, listId: Int, textId: Int, text: String) {
        // Only rows attached as children of the RecyclerView are searched, not adapter items that
        // are off screen. The wait makes sure the row is attached, and the lookup is repeated
        // afterwards because the list found inside settle is local to its lambda.
        settle {
            val list = activity.findViewById<RecyclerView>(listId)
            (0 until (list?.childCount ?: 0)).any { list.getChildAt(it).findViewById<TextView>(textId)?.text?.toString() == text }
        }
        val list = activity.findViewById<RecyclerView>(listId)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(textId).text.toString() == text }
        row.performClick()
    }

    /**
     * performClick runs the view's click listener directly, with no touch events.
     */
    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
    }

    /** From Home to the drop-off screen of a service, accepting the address under the map. */
    fun openService(activity: HomeActivity, name: String) {
        tapRow(activity, R.id.rvServices, R.id.tvServiceName, name)
        awaitScreen<DropOffLocationFragment>(activity)
    }

    /** Gas to the address under the map; ends on the supplies screen with one 10 kg cylinder. */
    fun gasOrder(activity: HomeActivity) {
        // Waiting for the geocoded ADDRESS before tapping Gas makes that text the drop-off. The
        // final wait on product_quantity == 1 means the supplies screen has filled in its default
        // selection.
        settle { activity.findViewById<TextView>(R.id.tvDropOffLocation)?.text?.toString() == ADDRESS }
        openService(activity, "Gas")
        click(activity, R.id.ivNext)
        awaitScreen<EnterOrderDetailsFragment>(activity)
        settle { activity.serviceRequestModel.product_quantity == 1 }
    }

    /**
     * Compares Model.User values with ==, so this finds the orders of the user that startHome
     * returned.
     */
    fun ordersOf(backend: BackendRule, user: Model.User): List<Model.Order> =
        backend.server.store().orders().filter { it.user == user }
}
