/*
 * Walks the Tow service from Home through vehicle type, sub-model and the heavy-loads order
 * details to the confirm screen, tapping Next at each step without changing anything. Tapping Book
 * there must show a CustomDialogClass that is showing, and the backend must hold no order for the
 * user.
 */
package com.torritix.customer.home

import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.ui.home.comfirmbooking.ConfirmBookingFragment
import com.torritix.customer.ui.home.orderdetails.heavyloads.EnterOrderDetailsFragment
import com.torritix.customer.ui.home.submodels.SelectSubModelsFragment
import com.torritix.customer.ui.home.vehicles.SelectVehicleTypeFragment
import com.torritix.customer.utils.CustomDialogClass
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * A tow can be put together but not booked from the app: Book shows the dialog and sends nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AddressGeocoder::class])
class UnbookableCategoryTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun towShowsTheDialogInsteadOfBooking() {
        val (user, home) = HomeFlow.startHome(backend)
        HomeFlow.openService(home, "Tow")
        HomeFlow.click(home, R.id.ivNext)
        HomeFlow.awaitScreen<SelectVehicleTypeFragment>(home)
        HomeFlow.click(home, R.id.tvNext)
        HomeFlow.awaitScreen<SelectSubModelsFragment>(home)
        HomeFlow.click(home, R.id.tvNext)
        // This is the heavyloads EnterOrderDetailsFragment, not the supplies one that the gas
        // tests use.
        HomeFlow.awaitScreen<EnterOrderDetailsFragment>(home)
        HomeFlow.click(home, R.id.tvNext)
        HomeFlow.awaitScreen<ConfirmBookingFragment>(home)

        HomeFlow.click(home, R.id.tvBook)
        // getLatestDialog returns the most recently created dialog. The wait covers a dialog that
        // only appears after posted work has run.
        HomeFlow.settle { ShadowDialog.getLatestDialog() != null }
        assertTrue(ShadowDialog.getLatestDialog() is CustomDialogClass && ShadowDialog.getLatestDialog().isShowing)
        // An empty list shows that Book created no order on the backend.
        assertTrue(HomeFlow.ordersOf(backend, user).isEmpty())
    }
}
