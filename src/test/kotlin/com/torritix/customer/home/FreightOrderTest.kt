/*
 * Walks a freight booking through HomeActivity's vehicle type, sub-model and load-details screens,
 * then checks what the server stores for the order. Screens are reached by HomeFlow taps and
 * waits. The photo step goes through the add-photo dialog and a captured pick intent, then a
 * result fed in by hand whose URI serves the bytes of png. The second test removes data mid-flow:
 * the freight brand's products before home starts, and the saved services before Next. It only
 * requires the details screen to still open.
 */
package com.torritix.customer.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.ui.home.comfirmbooking.ConfirmBookingFragment
import com.torritix.customer.ui.home.orderdetails.heavyloads.EnterOrderDetailsFragment
import com.torritix.customer.ui.home.processingrequest.ProcessingRequestFragment
import com.torritix.customer.ui.home.submodels.SelectSubModelsFragment
import com.torritix.customer.ui.home.vehicles.SelectVehicleTypeFragment
import com.torritix.utilities.CategoryId
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.constants.SERVICES
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.util.Base64

/**
 * A freight order: vehicle type, the vehicle's sub-model, the load's details with a photo, then
 * Book -> the order on the stand-in carries the chosen truck, the details and the photo.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AddressGeocoder::class])
class FreightOrderTest {

    @get:Rule
    val backend = BackendRule()

    /**
     * Decoded once per test instance; the same bytes are served for the picked photo and compared
     * with the stored image.
     */
    private val png = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mN8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg==")

    @Test
    fun freightOrderIsBookedWithItsDetails() {
        val (user, activity) = HomeFlow.startHome(backend)
        HomeFlow.openService(activity, "Freight")
        HomeFlow.click(activity, R.id.ivNext)

        HomeFlow.awaitScreen<SelectVehicleTypeFragment>(activity)
        // The row text to match includes the seat line after a newline.
        HomeFlow.tapRow(activity, R.id.rvCompanies, R.id.tvVehicleName, "Box truck\nSeats - 3")

        // The box truck comes in two sizes: the second is picked, then the details are given.
        HomeFlow.awaitScreen<SelectSubModelsFragment>(activity)
        // The order must later carry product id 422.
        HomeFlow.tapRow(activity, R.id.rvCompanies, R.id.tvVehicleName, "7 t truck")
        HomeFlow.click(activity, R.id.tvNext)

        HomeFlow.awaitScreen<EnterOrderDetailsFragment>(activity)
        activity.findViewById<EditText>(R.id.etWeight).setText("120")
        activity.findViewById<EditText>(R.id.etMaterialDetails).setText("Sofa and two boxes")
        activity.findViewById<EditText>(R.id.etDetails).setText("Third floor, no lift")
        // Granted before the add-photo tap, so that step runs with storage permission already
        // held.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        HomeFlow.click(activity, R.id.tvAddPhoto)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Taps item 1 of the dialog's list, passing a view made by the list's own adapter.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1L)
        val pick = shadowOf(activity).nextStartedActivityForResult
        val photo = Uri.parse("content://media/external/images/media/8")
        // The content resolver serves png for this URI, so whatever the app reads from the picked
        // photo is exactly those bytes.
        shadowOf(activity.contentResolver).registerInputStream(photo, ByteArrayInputStream(png))
        // Returned as the result of the captured pick, with the URI as the intent's data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        HomeFlow.click(activity, R.id.tvNext)

        HomeFlow.awaitScreen<ConfirmBookingFragment>(activity)
        HomeFlow.click(activity, R.id.tvBook)

        HomeFlow.awaitScreen<ProcessingRequestFragment>(activity)
        val order = HomeFlow.ordersOf(backend, user).single()
        assertEquals(422, order.product.id)
        // The weight typed as the text "120" is stored as the number 120.
        assertEquals(120, order.productWeight)
        assertEquals("Sofa and two boxes", order.materialDetails)
        assertEquals("Third floor, no lift", order.details)
        // The one stored image must equal png byte for byte.
        assertArrayEquals(png, order.images.single())
        // The pickup is HomeFlow.ADDRESS, the address home shows before any of these steps.
        assertEquals(HomeFlow.ADDRESS, order.pickupAddress)
    }

    /**
     * A vehicle type without sub-models is still listed, and the saved services are gone when Next
     * is tapped: no service charge, the details still follow.
     */
    @Test
    fun vehicleStepsGoOnWithMissingData() {
        // Empties the products of the first freight brand in the server store before home starts,
        // so the box truck has no sub-models.
        backend.server.store().category(CategoryId.FREIGHT).brands[0].products.clear()
        val (_, activity) = HomeFlow.startHome(backend)
        HomeFlow.openService(activity, "Freight")
        HomeFlow.click(activity, R.id.ivNext)
        HomeFlow.awaitScreen<SelectVehicleTypeFragment>(activity)
        HomeFlow.tapRow(activity, R.id.rvCompanies, R.id.tvVehicleName, "Box truck\nSeats - 3")
        HomeFlow.awaitScreen<SelectSubModelsFragment>(activity)
        // Saves null under SERVICES while the sub-model screen is shown, so the Next tap finds no
        // saved services.
        SharedPrefs.with(activity).save(SERVICES, null as String?)
        HomeFlow.click(activity, R.id.tvNext)
        // The test's only check is that the details screen still opens.
        HomeFlow.awaitScreen<EnterOrderDetailsFragment>(activity)
    }
}
