/*
 * Drives HomeActivity's screens after a booking under Robolectric, with the order moved on by the
 * backend the BackendRule runs. bookOrder signs in and posts a gas order over HTTP. It then places
 * ProcessingRequestFragment in R.id.container with that order's JSON. Each test then accepts,
 * reaches or completes the order on the server side, or taps cancel, and waits until the fragment
 * in the container and the server's order agree. The state shared by the helpers is activity and
 * orderId, both set in bookOrder before any test body runs.
 */
package com.torritix.customer.afterbooking

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.testutil.waitUntil
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.ui.home.complete_ride.CompleteRideFragment
import com.torritix.customer.ui.home.deliverystarts.CheckOrderStatusAck
import com.torritix.customer.ui.home.deliverystarts.CheckOrderStatusRunnable
import com.torritix.customer.ui.home.deliverystarts.DeliveryStartsFragment
import com.torritix.customer.ui.home.invoice.InvoiceFragment
import com.torritix.customer.ui.home.processingrequest.ProcessingRequestFragment
import com.torritix.customer.ui.home.rating.RatingFragment
import com.torritix.customer.ui.home.services.ServicesFragment
import com.torritix.customer.webservices.models.order.Order
import com.torritix.utilities.AppSocket
import com.torritix.utilities.CategoryId
import com.torritix.utilities.Constants
import com.torritix.utilities.OrderStatus
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.StatusCode
import com.torritix.utilities.constants.ACCESS_TOKEN_KEY
import com.torritix.utilities.constants.ORDER
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * After booking, from HomeActivity with a gas order booked on the stand-in backend; the driver
 * side is moved on the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AfterBookingTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own rule; bookOrder
     * builds its request URL from this backend's HTTP port.
     */
    @get:Rule
    val backend = BackendRule()

    private lateinit var activity: HomeActivity
    /**
     * Id of the order posted in bookOrder; it is 0 only until then, and serverOrder looks up
     * whatever id it holds.
     */
    private var orderId = 0

    /**
     * Whatever fragment fills the container right now; null when there is none, which the waits
     * treat as the screen not yet reached.
     */
    private fun current(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)

    /**
     * Throws if the id is not in the current layout, so call it only once the screen holding that
     * view is shown.
     */
    private fun text(id: Int): String = activity.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
    }

    /**
     * Read again on every call and never cached, so the waits below poll the server's current
     * state of the order.
     */
    private fun serverOrder() = backend.server.order(orderId)

    /**
     * A gas cylinder booked on the stand-in (POST /user/service/Request), then shown on the waiting
     * screen as the confirm screen shows it: ORDER = the order's JSON, under "backstack".
     */
    @Before
    fun bookOrder() {
        // Signing in comes first, so HomeActivity starts as a signed-in user and the returned
        // access token can authorise the booking request.
        val user = backend.signIn()
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The services screen must be up before another fragment is swapped into the container.
        waitUntil { current() is ServicesFragment }
        // The form a gas booking sends: one unit of product 111 of brand 11, cash payment, and a
        // fixed drop-off point and address.
        val form = FormBody.Builder().add("category_id", CategoryId.GAS.toString())
            .add("category_brand_id", "11").add("category_brand_product_id", "111")
            .add("product_quantity", "1").add("future", "0").add("payment_type", "Cash")
            .add("dropoff_latitude", "19.4301").add("dropoff_longitude", "-99.1402")
            .add("dropoff_address", "Calle Uno 1").build()
        val request = Request.Builder().url("http://127.0.0.1:${backend.server.httpPort()}/user/service/Request")
            .header("access_token", user.accessToken).post(form).build()
        // Setup fails unless the server answers with the success code; use closes the response
        // either way.
        OkHttpClient().newCall(request).execute().use { assertEquals(StatusCode.SUCCESS, it.code()) }
        // The order just posted is read back as the server's latest order, and its id keys every
        // later server call.
        val order = backend.server.latestOrder()
        orderId = order.id
        val fragment = ProcessingRequestFragment()
        fragment.arguments = Bundle().apply { putString(ORDER, backend.server.orderJson(order)) }
        // Added to the back stack under "backstack", so a cancel must pop it;
        // cancelWhileWaitingReturnsToServices checks that no entry is left.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment).addToBackStack("backstack").commit()
        // Both the waiting screen and the app socket must be ready before any test moves the order
        // on the server.
        waitUntil { current() is ProcessingRequestFragment && AppSocket.get().isConnected() }
        // A freshly posted order is still SEARCHING, so every test starts from the same server
        // state.
        assertEquals(OrderStatus.SEARCHING, serverOrder().status)
    }

    /** The driver accepts: the waiting screen gives way to the delivery screen. */
    private fun driverAccepts() {
        // The acceptance comes only from the server side; the app has to react with no tap.
        backend.server.acceptOrder(orderId)
        // The fragment must also be resumed, not merely present, before its views are read.
        waitUntil { current() is DeliveryStartsFragment && current()!!.isResumed }
    }

    @Test
    fun driverAcceptsShowsAcceptedStatus() {
        driverAccepts()
        // After acceptance, both the status text and the driver name must match what the server
        // holds.
        assertEquals(activity.getString(R.string.driver_accepted_request), text(R.id.tv_driver_status))
        assertEquals(serverOrder().driver.name, text(R.id.tvDriverName))
    }

    @Test
    fun driverReachedShowsReachedStatus() {
        driverAccepts()
        backend.server.driverReached(orderId)
        // The wait itself is this test's only check.
        waitUntil { text(R.id.tv_driver_status) == activity.getString(R.string.driver_reached) }
    }

    @Test
    fun completedOrderLeadsThroughInvoiceToRating() {
        driverAccepts()
        backend.server.completeOrder(orderId)
        waitUntil { current() is InvoiceFragment }
        // Two decimals in US locale, a space, then the currency string; a final charge of 85.5
        // reads "85.50" followed by the currency.
        assertEquals(String.format(java.util.Locale.US, "%.2f %s", serverOrder().finalCharge,
            activity.getString(R.string.currency)), text(R.id.tvTotal))
        click(R.id.tvNext)
        waitUntil { current() is RatingFragment }
        // Rating and comment are set directly on the views; tvSubmit then sends them.
        activity.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        activity.findViewById<EditText>(R.id.etComment).setText("Fast delivery")
        click(R.id.tvSubmit)
        // Waits for both the stored rating and the return to services, since either may come
        // first.
        waitUntil { serverOrder().ratings != null && current() is ServicesFragment }
        // The 4f on the bar reaches the server as the whole number 4.
        assertEquals(4, serverOrder().ratings)
        assertEquals("Fast delivery", serverOrder().ratingComments)
    }

    @Test
    fun cancelWhileWaitingReturnsToServices() {
        // Cancelled while still waiting, no reason is asked for and the server records the default
        // customer reason.
        click(R.id.tvCancel)
        waitUntil { serverOrder().status == OrderStatus.CUSTOMER_CANCEL && current() is ServicesFragment }
        assertEquals(Constants.DEFAULT_REASON_CUSTOMER_CANCELLED, serverOrder().cancelReason)
        // No entries left: the "backstack" entry added in bookOrder was popped, not left behind.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun cancelWithReasonWhileDeliveringReturnsToServices() {
        driverAccepts()
        // Once a driver has accepted, cancel opens a choice of reasons instead of cancelling at
        // once.
        click(R.id.tvCancel)
        // One reason at a time: the later box clears the earlier one.
        click(R.id.cbChangePlan)
        click(R.id.cbDriverLate)
        assertFalse(activity.findViewById<android.widget.CheckBox>(R.id.cbChangePlan).isChecked)
        click(R.id.tvSubmitCancel)
        waitUntil { serverOrder().status == OrderStatus.CUSTOMER_CANCEL && current() is ServicesFragment }
        // The reason sent is the text of the box ticked last, not of the one it cleared.
        assertEquals("Driver is late", serverOrder().cancelReason)
    }

    /** The fare breakdown with charges its payment leaves out, and with no order at all. */
    @Test
    fun rideBreakdownShowsMissingChargesAsZero() {
        // Starts from the server's own order JSON, so only the removed payment keys differ from a
        // real order.
        val json = JsonParser.parseString(backend.server.orderJson(serverOrder())).asJsonObject
        json.getAsJsonObject("payment").apply {
            // The keys are removed outright, so the fragment sees them as absent rather than as
            // zero.
            for (charge in listOf("waiting_charges", "admin_charge", "buraq_percentage", "minimum_fare")) remove(charge)
        }
        // Here the currency comes first, then a space and two decimals, the reverse of the
        // invoice's order.
        val zero = "${activity.getString(R.string.currency)} 0.00"
        // Two runs: an empty Bundle with no ORDER at all, then the trimmed JSON; both must show
        // zero for the minimum fare.
        for (args in listOf(Bundle(), Bundle().apply { putString(ORDER, json.toString()) })) {
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.container, CompleteRideFragment().apply { arguments = args }).commitNow()
            assertEquals(zero, text(R.id.tv_minumum_amount))
        }
        // Waiting charges and sub-total are checked only after the last run, the one given the
        // trimmed JSON.
        assertEquals(zero, text(R.id.tv_waiting_charges))
        assertEquals(zero, text(R.id.tv_sub_total_fare))
    }

    /** Status answers that come when the delivery screen has no view, or no activity any more. */
    @Test
    fun statusAnswersWithoutTheDeliveryView() {
        driverAccepts()
        val delivery = current() as DeliveryStartsFragment
        // The delivery screen is replaced by a plain Fragment and the transaction runs at once, so
        // the kept reference no longer has a view.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, Fragment()).addToBackStack(null).commit()
        activity.supportFragmentManager.executePendingTransactions()
        // A copy of the server's order with its status set to REACHED.
        val reached = Gson().fromJson(backend.server.orderJson(serverOrder()), Order::class.java).apply { order_status = OrderStatus.REACHED }
        // Run directly on the test thread with an empty JSON body; the test passes as long as this
        // does not throw.
        CheckOrderStatusRunnable(CheckOrderStatusAck(delivery), reached, "{}").run()

        // A fragment that was never attached gets a 401 answer.
        CheckOrderStatusAck(DeliveryStartsFragment()).call("""{"statusCode":401,"msg":"Session expired"}""")
        // The default is also "", so both a removed token and an emptied one pass.
        assertEquals("", SharedPrefs.with(activity).getString(ACCESS_TOKEN_KEY, ""))
    }
}
