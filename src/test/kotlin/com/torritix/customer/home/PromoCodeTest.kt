/*
 * Checks promo codes on the confirm screen of a one-cylinder gas order. Robolectric only records
 * the startActivityForResult to PromoCodesActivity, so applySave10 builds that activity from the
 * recorded intent, taps codes in its list, and hands its result back to HomeActivity with
 * receiveResult. The first test books with SAVE10 and checks both the total shown and the stored
 * charge. The second goes back to order details after applying the code, reaches the confirm
 * screen again, and books with no coupon at all.
 */
package com.torritix.customer.home

import android.widget.EditText
import android.widget.TextView
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.ui.home.comfirmbooking.ConfirmBookingFragment
import com.torritix.customer.ui.home.orderdetails.supplies.EnterOrderDetailsFragment
import com.torritix.customer.ui.home.processingrequest.ProcessingRequestFragment
import com.torritix.customer.ui.home.promocodes.PromoCodesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * One 10 kg gas cylinder (198 with the service charge): WELCOME50 needs 200 and is refused,
 * SAVE10 takes 10 % off the total shown and the booked order.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AddressGeocoder::class])
class PromoCodeTest {

    @get:Rule
    val backend = BackendRule()

    /** From the order details to the confirm screen, where WELCOME50 is refused and SAVE10 applied. */
    private fun applySave10(home: HomeActivity) {
        HomeFlow.click(home, R.id.tvNext)
        HomeFlow.awaitScreen<ConfirmBookingFragment>(home)
        HomeFlow.click(home, R.id.tvApplyPromoCode)

        // This intent comes from the tap on tvApplyPromoCode. Building PromoCodesActivity with it
        // gives that screen the same extras the app sent.
        val request = shadowOf(home).nextStartedActivityForResult.intent
        val promos = Robolectric.buildActivity(PromoCodesActivity::class.java, request).setup().get()
        HomeFlow.tapRow(promos, R.id.rvPromos, R.id.tvPromoCode, "WELCOME50")
        // WELCOME50's minimum of 200 is above the 198 total, so tapping it leaves the code field
        // empty.
        assertEquals("", promos.findViewById<EditText>(R.id.etPromoCode).text.toString())
        HomeFlow.tapRow(promos, R.id.rvPromos, R.id.tvPromoCode, "SAVE10")
        HomeFlow.click(promos, R.id.tvApply)
        // The test waits for finishing because Apply may set the result and finish only after
        // posted work has run.
        HomeFlow.settle { promos.isFinishing }
        val result = shadowOf(promos)
        // Passes the recorded request together with the promo screen's result code and data, just
        // as onActivityResult would receive them.
        shadowOf(home).receiveResult(request, result.resultCode, result.resultIntent)
        HomeFlow.settle { home.findViewById<TextView>(R.id.tv_code).text.toString() == "SAVE10" }
    }

    @Test
    fun promoCodeLowersTheTotalAndOneUnderItsMinimumIsRefused() {
        val (user, home) = HomeFlow.startHome(backend)
        HomeFlow.gasOrder(home)
        applySave10(home)
        // The booked charge of 178.2 is 198 less 10 % (198 − 19.8), and it lies inside the range
        // shown here.
        assertEquals("178.00 - 178.40 MXN", home.findViewById<TextView>(R.id.tvTotal).text.toString())
        HomeFlow.click(home, R.id.tvBook)
        HomeFlow.awaitScreen<ProcessingRequestFragment>(home)
        val order = HomeFlow.ordersOf(backend, user).single()
        assertEquals("SAVE10", order.coupon.code)
        assertEquals(178.2, order.finalCharge, 0.01)
    }

    /** Back from the confirm screen and on to it again: the code applied there is not booked. */
    @Test
    fun promoOfAnEarlierVisitIsNotBooked() {
        val (user, home) = HomeFlow.startHome(backend)
        HomeFlow.gasOrder(home)
        applySave10(home)
        // Going back pops the confirm screen and returns to the supplies screen.
        home.onBackPressed()
        HomeFlow.awaitScreen<EnterOrderDetailsFragment>(home)
        HomeFlow.click(home, R.id.tvNext)
        HomeFlow.awaitScreen<ConfirmBookingFragment>(home)
        HomeFlow.click(home, R.id.tvBook)
        HomeFlow.awaitScreen<ProcessingRequestFragment>(home)
        val order = HomeFlow.ordersOf(backend, user).single()
        assertNull(order.coupon)
        // 198 is one 10 kg cylinder at 180 plus the 10 % service charge of 18, with no discount.
        assertEquals(198.0, order.finalCharge, 0.01)
    }
}
