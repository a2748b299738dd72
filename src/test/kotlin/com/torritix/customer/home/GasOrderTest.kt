package com.torritix.customer.home

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.ui.home.comfirmbooking.ConfirmBookingFragment
import com.torritix.customer.ui.home.orderdetails.supplies.EnterOrderDetailsFragment
import com.torritix.customer.ui.home.processingrequest.ProcessingRequestFragment
import com.torritix.customer.webservices.models.homeapi.ServiceDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A gas order from Home: the Gas service, the address under the map as drop-off, a capacity and
 * a quantity, then Book -> an order on the stand-in and the waiting screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AddressGeocoder::class])
class GasOrderTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun gasOrderIsBookedFromHome() {
        val (user, activity) = HomeFlow.startHome(backend)
        HomeFlow.gasOrder(activity)
        // Second capacity of the first brand (FlameGas "20 kg cylinder"), quantity 3.
        activity.findViewById<Spinner>(R.id.spinnerCapacity).setSelection(1)
        HomeFlow.settle { activity.serviceRequestModel.category_brand_product_id == 112 }
        activity.findViewById<Spinner>(R.id.spinnerQuantity).setSelection(2)
        HomeFlow.settle { activity.serviceRequestModel.product_quantity == 3 }
        HomeFlow.click(activity, R.id.tvNext)

        HomeFlow.awaitScreen<ConfirmBookingFragment>(activity)
        assertEquals("20 kg cylinder × 3", activity.findViewById<TextView>(R.id.tvQuantity).text.toString())
        HomeFlow.click(activity, R.id.tvBook)

        HomeFlow.awaitScreen<ProcessingRequestFragment>(activity)
        val order = HomeFlow.ordersOf(backend, user).single()
        assertEquals(112, order.product.id)
        assertEquals(3, order.quantity)
        assertEquals("Cash", order.paymentType)
        assertEquals(HomeFlow.ADDRESS, order.dropoffAddress)
        // 330 x 3 plus the 10 % service charge.
        assertEquals(1089.0, order.finalCharge, 0.01)
    }

    /** Without details, or with no brands, there is nothing to price: neither Next nor Schedule goes on. */
    @Test
    fun supplyScreenWithoutBrandsOffersNoBooking() {
        val (_, activity) = HomeFlow.startHome(backend)
        for (details in listOf(null, ServiceDetails(categories = emptyList()))) {
            activity.serviceDetails = details
            activity.supportFragmentManager.beginTransaction().replace(R.id.container, EnterOrderDetailsFragment()).commitNow()
            assertFalse(activity.findViewById<View>(R.id.tvNext).isEnabled)
            assertFalse(activity.findViewById<View>(R.id.tvSchedule).isEnabled)
        }
    }
}
