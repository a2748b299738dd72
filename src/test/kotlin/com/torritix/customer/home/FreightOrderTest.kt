package com.torritix.customer.home

import android.widget.EditText
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.ui.home.comfirmbooking.ConfirmBookingFragment
import com.torritix.customer.ui.home.orderdetails.heavyloads.EnterOrderDetailsFragment
import com.torritix.customer.ui.home.processingrequest.ProcessingRequestFragment
import com.torritix.customer.ui.home.submodels.SelectSubModelsFragment
import com.torritix.customer.ui.home.vehicles.SelectVehicleTypeFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A freight order: vehicle type, the load's details, the vehicle's sub-model, then Book -> the
 * order on the stand-in carries the chosen truck and the details.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AddressGeocoder::class])
class FreightOrderTest {

    @get:Rule
    val backend = BackendRule()

    private fun enterDetails(activity: HomeActivity) {
        HomeFlow.awaitScreen<EnterOrderDetailsFragment>(activity)
        activity.findViewById<EditText>(R.id.etWeight).setText("120")
        activity.findViewById<EditText>(R.id.etMaterialDetails).setText("Sofa and two boxes")
        activity.findViewById<EditText>(R.id.etDetails).setText("Third floor, no lift")
        HomeFlow.click(activity, R.id.tvNext)
    }

    @Test
    fun freightOrderIsBookedWithItsDetails() {
        val (user, activity) = HomeFlow.startHome(backend)
        HomeFlow.openService(activity, "Freight")
        HomeFlow.click(activity, R.id.ivNext)

        HomeFlow.awaitScreen<SelectVehicleTypeFragment>(activity)
        HomeFlow.tapRow(activity, R.id.rvCompanies, R.id.tvVehicleName, "Box truck\nSeats - 3")
        enterDetails(activity)

        // The box truck comes in two sizes: the second is picked, then the details are given.
        HomeFlow.awaitScreen<SelectSubModelsFragment>(activity)
        HomeFlow.tapRow(activity, R.id.rvCompanies, R.id.tvVehicleName, "7 t truck")
        HomeFlow.click(activity, R.id.tvNext)
        enterDetails(activity)

        HomeFlow.awaitScreen<ConfirmBookingFragment>(activity)
        HomeFlow.click(activity, R.id.tvBook)

        HomeFlow.awaitScreen<ProcessingRequestFragment>(activity)
        val order = HomeFlow.ordersOf(backend, user).single()
        assertEquals(422, order.product.id)
        assertEquals(120, order.productWeight)
        assertEquals("Sofa and two boxes", order.materialDetails)
        assertEquals("Third floor, no lift", order.details)
        assertEquals(HomeFlow.ADDRESS, order.pickupAddress)
    }
}
