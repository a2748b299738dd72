/*
 * Tests ETokenBookingDetailActivity opened the way the bookings list opens it, with the order's
 * JSON under the "data" extra. OrderFixtures creates each order, and server calls such as
 * acceptOrder and waitForETokenConfirmation advance it before the screen opens, so the screen's
 * first load already sees that state. Results are read back from backend.server.order. The accept
 * and reject tests share their setup through waitingETokenOrder. The last test moves the order on
 * only after the screen is open, then taps reload while the screen is stopped.
 */
package com.torritix.customer.menu

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.testutil.waitUntil
import com.torritix.customer.ui.home.invoice.InvoiceFragment
import com.torritix.customer.ui.menu.bookings.upcoming.ETokenBookingDetailActivity
import com.torritix.customer.ui.menu.bookings.upcoming.confirmorder.OrderConfirmationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * A booking's detail screen, opened with the order as the bookings list sends it. A
 * searching order reads as in the list; a confirmed order is cancelled with a reason; an e-token delivery waiting for the customer is
 * accepted (-> invoice) or rejected (-> the screen closes), each reaching the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class BookingDetailTest {

    @get:Rule
    val backend = BackendRule()

    /**
     * The JSON is taken from the server's copy at call time, so it holds whatever state the server
     * calls before it produced.
     */
    private fun intent(orderId: Int) = Intent(RuntimeEnvironment.getApplication(), ETokenBookingDetailActivity::class.java)
        .putExtra("data", backend.server.orderJson(backend.server.order(orderId)))

    private fun open(orderId: Int): ETokenBookingDetailActivity =
        Robolectric.buildActivity(ETokenBookingDetailActivity::class.java, intent(orderId)).setup().get()

    @Test
    fun confirmedOrderCancelledWithAReason() {
        backend.signIn()
        val id = OrderFixtures.book(OrderFixtures.GAS)
        backend.server.acceptOrder(id)
        val activity = open(id)
        // The status and the Cancel tap wait until llFooter is visible.
        waitUntil { activity.findViewById<View>(R.id.llFooter).visibility == View.VISIBLE }
        assertEquals("Confirmed", activity.findViewById<TextView>(R.id.tvBookingStatus).text.toString())

        activity.findViewById<View>(R.id.tvCancel).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The reason is typed with padding, and it is expected back on the server trimmed.
        dialog.findViewById<EditText>(R.id.etMessage).setText("  Ordered by mistake ")
        dialog.findViewById<View>(R.id.tvSubmit).performClick()

        // A successful cancel ends with the screen finishing.
        waitUntil { activity.isFinishing }
        val order = backend.server.order(id)
        assertEquals("CustCancel", order.status)
        assertEquals("Ordered by mistake", order.cancelReason)
    }

    @Test
    fun searchingOrderReadsAsInTheList() {
        backend.signIn()
        val activity = open(OrderFixtures.book(OrderFixtures.GAS))
        // The test compares with the string resource rather than a literal, so it holds whatever
        // text that resource has.
        assertEquals(activity.getString(R.string.menu_status_searching),
            activity.findViewById<TextView>(R.id.tvBookingStatus).text.toString())
    }

    /** An e-token delivery the driver has brought, waiting for the customer; its screen shows the question. */
    private fun waitingETokenOrder(): Pair<Int, ETokenBookingDetailActivity> {
        backend.signIn()
        val id = OrderFixtures.bookWaterWithEToken()
        backend.server.acceptOrder(id)
        backend.server.waitForETokenConfirmation(id)
        val activity = open(id)
        // The wait requires the fragment's view to exist, so that tvAccept and tvReject can be
        // found through activity.findViewById.
        waitUntil { activity.supportFragmentManager.fragments.any { it is OrderConfirmationFragment && it.view != null } }
        return id to activity
    }

    @Test
    fun eTokenDeliveryAcceptedShowsTheInvoice() {
        val (id, activity) = waitingETokenOrder()
        activity.findViewById<View>(R.id.tvAccept).performClick()
        waitUntil { activity.supportFragmentManager.fragments.any { it is InvoiceFragment } }
        assertEquals("CustConfirmEToken", backend.server.order(id).status)
        // Accepting keeps the screen open and shows the invoice; rejecting, in the next test,
        // closes it.
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun eTokenDeliveryRejectedClosesTheScreen() {
        val (id, activity) = waitingETokenOrder()
        activity.findViewById<View>(R.id.tvReject).performClick()
        waitUntil { activity.isFinishing }
        assertEquals("CustCancel", backend.server.order(id).status)
    }

    /** A reload's answer asking about the e-token delivery comes after the screen went to the background. */
    @Test
    fun eTokenQuestionArrivingInTheBackgroundIsShown() {
        backend.signIn()
        val id = OrderFixtures.bookWaterWithEToken()
        backend.server.acceptOrder(id)
        val controller = Robolectric.buildActivity(ETokenBookingDetailActivity::class.java, intent(id)).setup()
        waitUntil { controller.get().findViewById<View>(R.id.llFooter).visibility == View.VISIBLE }
        backend.server.waitForETokenConfirmation(id)
        // Saving state before stop puts the activity in the state where a plain
        // FragmentTransaction.commit throws IllegalStateException.
        controller.pause().saveInstanceState(Bundle()).stop()
        // The server is already waiting for the e-token confirmation, so the answer to this reload
        // carries the question.
        controller.get().findViewById<View>(R.id.ivReload).performClick()
        // Only the fragment being added is required here; unlike waitingETokenOrder, this wait
        // does not require its view.
        waitUntil { controller.get().supportFragmentManager.fragments.any { it is OrderConfirmationFragment } }
    }
}
