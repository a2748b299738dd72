/*
 * Checks the two tabs of BookingsActivity against two orders made on the backend: one sent to
 * Calle Norte 3 and then cancelled by the driver, and one with the GAS defaults. rowsOf switches
 * the ViewPager, finds the BookingsListFragment whose "type" argument matches the tab, waits for
 * its adapter to fill, and reads each row's status and address. Tapping the upcoming row must
 * start ETokenBookingDetailActivity with the order's JSON, whose order_id is the upcoming
 * booking's id.
 */
package com.torritix.customer.menu

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.testutil.waitUntil
import com.torritix.customer.ui.menu.bookings.BookingsActivity
import com.torritix.customer.ui.menu.bookings.BookingsListFragment
import com.torritix.customer.ui.menu.bookings.upcoming.ETokenBookingDetailActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The Past and Upcoming tabs list the customer's finished and open orders from the
 * stand-in, and a tapped row opens that order's detail screen.
 */
@RunWith(RobolectricTestRunner::class)
class BookingsTabsTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun tabsListPastAndUpcomingOrders() {
        backend.signIn()
        // Adding the pair to the map overrides dropoff_address. The past row can then be told
        // apart from the upcoming one, which keeps the GAS address, Calle Sur 8.
        val past = OrderFixtures.book(OrderFixtures.GAS + ("dropoff_address" to "Calle Norte 3"))
        // Cancelling by the driver makes this a past order, listed as Cancelled.
        backend.server.driverCancelOrder(past, "Truck broke down")
        val upcoming = OrderFixtures.book(OrderFixtures.GAS)

        val activity = Robolectric.buildActivity(BookingsActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Past", "Upcoming"), (0 until tabs.tabCount).map { tabs.getTabAt(it)?.text.toString() })

        val pager = activity.findViewById<ViewPager>(R.id.viewPagerBookings)
        assertEquals(listOf("Cancelled | Calle Norte 3"), rowsOf(activity, pager, 0).map { it.second })
        val rows = rowsOf(activity, pager, 1)
        assertEquals(listOf("Searching for a driver | Calle Sur 8"), rows.map { it.second })

        rows[0].first.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ETokenBookingDetailActivity::class.java.name, started.component?.className)
        // The !! turns a missing "data" extra into a NullPointerException at this point.
        assertEquals(upcoming, JSONObject(started.getStringExtra("data")!!).getInt("order_id"))
    }

    /** Shows the tab, waits for its list and returns its rows with "status | address". */
    private fun rowsOf(activity: BookingsActivity, pager: ViewPager, tab: Int): List<Pair<android.view.View, String>> {
        pager.currentItem = tab
        // Tab 0 maps to PAST and any other index to UPCOMING.
        val type = if (tab == 0) "PAST" else "UPCOMING"
        // list is a lambda, so each call looks the fragment and its RecyclerView up again rather
        // than keeping one view reference.
        val list = { activity.supportFragmentManager.fragments.filterIsInstance<BookingsListFragment>()
            .first { it.arguments?.getString("type") == type }.requireView().findViewById<RecyclerView>(R.id.rvBookings) }
        // The adapter fills after the load returns, so its count may be zero or null at first.
        waitUntil { (list().adapter?.itemCount ?: 0) > 0 }
        OrderFixtures.layOut(list())
        // Rows are read only after the list has passed through OrderFixtures.layOut. childCount
        // counts attached rows only, not every adapter item.
        return (0 until list().childCount).map { list().getChildAt(it) }.map { row ->
            row to "${row.findViewById<TextView>(R.id.tvBookingStatus).text} | ${row.findViewById<TextView>(R.id.tvAddress).text}"
        }
    }
}
