package com.torritix.customer.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.ui.home.comfirmbooking.ConfirmBookingFragment
import com.torritix.customer.ui.home.etokens.ETokensActivity
import com.torritix.customer.ui.home.orderdetails.supplies.EnterOrderDetailsFragment
import com.torritix.customer.ui.home.processingrequest.ProcessingRequestFragment
import com.torritix.customer.ui.menu.payments.PaymentsActivity
import com.torritix.utilities.constants.TOKEN_ID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * E-token as a booking's payment method: ETokensActivity lists the customer's e-tokens of the
 * booked brand, and the one selected pays the order.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AddressGeocoder::class])
class ETokenPaymentTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun eTokenChosenForTheBookingPaysTheOrder() {
        val (user, home) = HomeFlow.startHome(backend)
        // AquaPura e-tokens, and others of a brand the water booking can't use.
        backend.server.store().buyETokens(user, 201, 1, true, "Cash")
        val bought = backend.server.store().buyETokens(user, 101, 1, true, "Cash")
        HomeFlow.settle { home.findViewById<TextView>(R.id.tvDropOffLocation)?.text?.toString() == HomeFlow.ADDRESS }
        HomeFlow.openService(home, "Drinking water")
        HomeFlow.click(home, R.id.ivNext)
        HomeFlow.awaitScreen<EnterOrderDetailsFragment>(home)
        // The first brand tapped twice, the second time before the list is laid out again.
        HomeFlow.settle { home.findViewById<RecyclerView>(R.id.rvBrands).childCount > 0 }
        val brand = home.findViewById<RecyclerView>(R.id.rvBrands).getChildAt(0).findViewById<View>(R.id.imageView)
        brand.performClick()
        brand.performClick()
        HomeFlow.click(home, R.id.tvNext)
        HomeFlow.awaitScreen<ConfirmBookingFragment>(home)

        HomeFlow.click(home, R.id.tvPaymentMethod)
        val request = shadowOf(home).nextStartedActivityForResult.intent
        val payments = Robolectric.buildActivity(PaymentsActivity::class.java, request).setup().get()
        HomeFlow.click(payments, R.id.rbToken)
        HomeFlow.click(payments, R.id.tvViewToken)
        val pick = shadowOf(payments).nextStartedActivityForResult.intent
        val controller = Robolectric.buildActivity(ETokensActivity::class.java, pick).create()
        // Tapped before the list has loaded: there is nothing to return yet.
        HomeFlow.click(controller.get(), R.id.tvSelectBrand)
        assertFalse(controller.get().isFinishing)
        val tokens = controller.start().postCreate(null).resume().visible().get()
        HomeFlow.settle { tokens.findViewById<RecyclerView>(R.id.rvPurchasedToken).childCount == 1 }
        // The token tapped twice, the second time before the list is laid out again.
        val token = tokens.findViewById<RecyclerView>(R.id.rvPurchasedToken).getChildAt(0)
        token.performClick()
        token.performClick()
        HomeFlow.click(tokens, R.id.tvSelectBrand)
        assertEquals(bought.id, shadowOf(tokens).resultIntent.getIntExtra(TOKEN_ID, 0))

        shadowOf(payments).receiveResult(pick, shadowOf(tokens).resultCode, shadowOf(tokens).resultIntent)
        shadowOf(home).receiveResult(request, shadowOf(payments).resultCode, shadowOf(payments).resultIntent)
        HomeFlow.click(home, R.id.tvBook)
        HomeFlow.awaitScreen<ProcessingRequestFragment>(home)
        val order = HomeFlow.ordersOf(backend, user).single()
        assertEquals("eToken", order.paymentType)
        assertSame(bought, order.purchase)

        // Opened only to look, the screen offers no selection.
        val browse = Robolectric.buildActivity(ETokensActivity::class.java, Intent(home, ETokensActivity::class.java)).setup().get()
        HomeFlow.settle { browse.findViewById<RecyclerView>(R.id.rvPurchasedToken).adapter?.itemCount == 2 }
        assertEquals(View.GONE, browse.findViewById<View>(R.id.tvSelectBrand).visibility)
    }
}
