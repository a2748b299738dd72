/*
 * Runs sign-up up to the code step against the backend that BackendRule starts for each test. It
 * reads the code the backend stored for PHONE and types either that code or a wrong one. Each test
 * then polls the main looper until the next step, a started activity or a Snackbar appears, and
 * checks where the flow went.
 */
package com.torritix.customer.signup

import android.widget.EditText
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.testutil.waitUntil
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.constants.ACCESS_TOKEN_KEY
import com.torritix.utilities.constants.PROFILE
import com.torritix.utilities.webservices.models.AppDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Code step (POST /user/verifyOTP): new user -> details step, known user -> Home, wrong code -> error.
 */
@RunWith(RobolectricTestRunner::class)
class VerifyCodeTest {

    /**
     * A fresh backend is started before each test and stopped after, so a user created in one test
     * is never seen by another.
     */
    @get:Rule
    val backend = BackendRule()

    /**
     * Valid only after openCodeStep, because the login step is what makes the backend hold a user
     * and code for PHONE_CODE and PHONE; before that the !! fails the test.
     */
    private fun sentCode() = backend.server.store().userByPhone(PHONE_CODE, PHONE)!!.otp

    @Test
    fun rightCodeLeadsNewUserToDetails() {
        val activity = openCodeStep()
        enterCode(activity, sentCode())
        waitUntil { step(activity, "CustomerDetailFragment") != null }
        val details = step(activity, "CustomerDetailFragment")!!
        // The details step shows the phone as code and number joined by a dash, so +962 and
        // 791234567 give +962-791234567.
        assertEquals("$PHONE_CODE-$PHONE", details.findViewById<EditText>(R.id.edph).text.toString())
    }

    @Test
    fun rightCodeSignsKnownUserInToHome() {
        // Creating the user with a name first marks its sign-up as finished, so the same right
        // code leads to Home instead of the details step.
        val user = backend.createUser("Ana Lopez", PHONE, PHONE_CODE)
        val activity = openCodeStep()
        enterCode(activity, sentCode())
        // Peek leaves the intent queued, so the next line can still take it with
        // nextStartedActivity.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        val prefs = SharedPrefs.with(activity)
        // Login must leave the token and profile in SharedPrefs, the same state that
        // BackendRule.signIn sets up directly for other tests.
        assertEquals(user.accessToken, prefs.getString(ACCESS_TOKEN_KEY, ""))
        assertEquals("Ana Lopez", prefs.getObject(PROFILE, AppDetail::class.java).user?.name)
    }

    @Test
    fun wrongCodeShowsTheError() {
        val activity = openCodeStep()
        // Sent codes never start with 0.
        enterCode(activity, "0000")
        waitUntil { snackText(activity) != null }
        // The Snackbar must carry this message, and the flow must stay on the code step without
        // adding the details fragment.
        assertEquals("Invalid OTP", snackText(activity))
        assertNull(step(activity, "CustomerDetailFragment"))
    }
}
