/*
 * Robolectric tests of the last signup step, where a verified new user gives name, email and
 * photo. fillDetails gets there through openCodeStep and the one-time code the server stored for
 * PHONE. It then fills both fields and answers the gallery pick with a content URI whose bytes are
 * registered on the shadow content resolver. The two tests leave by different buttons, fabNext and
 * tvnext. Both end in assertSignedInToHome, which checks the started Home screen, the user on the
 * server, and the token and profile in SharedPrefs.
 */
package com.torritix.customer.signup

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.testutil.waitUntil
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.ui.signup.SignupActivity
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.constants.ACCESS_TOKEN_KEY
import com.torritix.utilities.constants.PROFILE
import com.torritix.utilities.webservices.models.AppDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.util.Base64

/**
 * Details of a new user (name, email, gallery photo) -> POST /user/addName -> Home with token and
 * profile saved; directly, or through the date-of-birth and address step.
 */
@RunWith(RobolectricTestRunner::class)
class DetailsTest {

    @get:Rule
    val backend = BackendRule()

    /**
     * These bytes are served as the content of the picked photo URI; the tests only check that
     * some picture was stored.
     */
    private val png = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mN8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg==")

    /** Verified new user on the details step with name, email and a photo picked in the gallery. */
    private fun fillDetails(): Pair<SignupActivity, View> {
        val activity = openCodeStep()
        // The code is read back from the server's store for this phone, so the test never needs to
        // know its value.
        enterCode(activity, backend.server.store().userByPhone(PHONE_CODE, PHONE)!!.otp)
        // The details fragment is found through step, by its name, once the code check has moved
        // on to it.
        waitUntil { step(activity, "CustomerDetailFragment") != null }
        val details = step(activity, "CustomerDetailFragment")!!
        details.findViewById<EditText>(R.id.edname).setText("Ana Lopez")
        details.findViewById<EditText>(R.id.edemail).setText("ana@example.com")

        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        details.findViewById<View>(R.id.imageView2).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Item 1 of the source dialog is clicked, and the ACTION_PICK check below confirms it
        // opened the gallery.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1L)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val photo = Uri.parse("content://media/external/images/media/7")
        // Registering the stream lets the app read the photo through contentResolver.
        shadowOf(activity.contentResolver).registerInputStream(photo, ByteArrayInputStream(png))
        // The pick returns RESULT_OK with the content URI, as a gallery app would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        return activity to details
    }

    private fun assertSignedInToHome(activity: SignupActivity) {
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        val user = backend.server.store().userByPhone(PHONE_CODE, PHONE)!!
        assertEquals("Ana Lopez", user.name)
        assertEquals("ana@example.com", user.email)
        // Only the presence of a picture is checked, not its contents.
        assertNotNull(user.profilePic)
        val prefs = SharedPrefs.with(activity)
        // The token stored locally must match the one the server issued for this user; "" is the
        // fallback when none is stored.
        assertEquals(user.accessToken, prefs.getString(ACCESS_TOKEN_KEY, ""))
        assertEquals("Ana Lopez", prefs.getObject(PROFILE, AppDetail::class.java).user?.name)
    }

    @Test
    fun detailsSentLandOnHome() {
        val (activity, details) = fillDetails()
        details.findViewById<View>(R.id.fabNext).performClick()
        // The success message; its OK goes Home.
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it.isShowing && it.listView == null } == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // peek leaves the intent queued, so assertSignedInToHome can still take it with
        // nextStartedActivity.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertSignedInToHome(activity)
    }

    @Test
    fun dateOfBirthAndAddressStepSendsAllDetails() {
        val (activity, details) = fillDetails()
        // tvnext leads to the date-of-birth and address step instead of sending at once.
        details.findViewById<View>(R.id.tvnext).performClick()
        waitUntil { step(activity, "EnterNameFragment") != null }
        val dob = step(activity, "EnterNameFragment")!!
        dob.findViewById<EditText>(R.id.edaddress).setText("Av. Reforma 100")
        dob.findViewById<View>(R.id.tvnext).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertSignedInToHome(activity)
        // The address typed in the extra step must reach the server along with the other details.
        assertEquals("Av. Reforma 100", backend.server.store().userByPhone(PHONE_CODE, PHONE)!!.address)
    }
}
