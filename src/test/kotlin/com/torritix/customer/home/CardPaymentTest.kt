/*
 * Books a gas order whose payment method is picked in PaymentsActivity. A card is stored for the
 * user on the server first. The payments screen is then built from the intent the confirm screen
 * started for a result, and its result is fed back to home by hand. The order the server ends up
 * with must say Card and carry that stored card's id.
 */
package com.torritix.customer.home

import android.widget.CheckBox
import android.widget.TextView
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.ui.home.comfirmbooking.ConfirmBookingFragment
import com.torritix.customer.ui.home.processingrequest.ProcessingRequestFragment
import com.torritix.customer.ui.menu.payments.PaymentsActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The payment method of a booking: the saved card ticked in PaymentsActivity is the one the
 * order is paid with.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AddressGeocoder::class])
class CardPaymentTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun cardChosenInPaymentsReachesTheRequest() {
        val (user, home) = HomeFlow.startHome(backend)
        // Stored before the payments screen is built, so the card exists on the server when that
        // screen asks for it.
        val card = backend.server.store().addCard(user, "tok_visa_4242", "Test User", "12", "2040")
        HomeFlow.gasOrder(home)
        HomeFlow.click(home, R.id.tvNext)
        HomeFlow.awaitScreen<ConfirmBookingFragment>(home)
        HomeFlow.click(home, R.id.tvPaymentMethod)

        // Robolectric records the intent started for a result instead of launching it; the test
        // builds PaymentsActivity from that intent.
        val request = shadowOf(home).nextStartedActivityForResult.intent
        val payments = Robolectric.buildActivity(PaymentsActivity::class.java, request).setup().get()
        HomeFlow.click(payments, R.id.rbCard)
        // The saved card's tick box selects it.
        HomeFlow.settle { payments.findViewById<CheckBox>(R.id.chkBoxCardNum) != null }
        HomeFlow.click(payments, R.id.chkBoxCardNum)
        HomeFlow.click(payments, R.id.tvPayNow)
        HomeFlow.settle { payments.isFinishing }
        // Handing back the original request intent lets home match the result to the request it
        // made.
        shadowOf(home).receiveResult(request, shadowOf(payments).resultCode, shadowOf(payments).resultIntent)

        // Booking waits until the payment label reads the card string.
        HomeFlow.settle { home.findViewById<TextView>(R.id.tvPaymentMethod).text.toString() == home.getString(R.string.card) }
        HomeFlow.click(home, R.id.tvBook)
        HomeFlow.awaitScreen<ProcessingRequestFragment>(home)
        // single() also fails unless exactly one order was placed.
        val order = HomeFlow.ordersOf(backend, user).single()
        assertEquals("Card", order.paymentType)
        assertEquals(card.id, order.card.id)
    }
}
