package com.torritix.customer.signup

import android.view.View
import android.widget.TextView
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Login: a phone number asks the backend for a code (/user/sendOtp) and opens the code step; an
 * empty one shows the message and sends nothing.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun phoneNumberSendsOtpAndOpensCodeStep() {
        val activity = openCodeStep()
        assertNotNull(backend.server.store().userByPhone(PHONE_CODE, PHONE)?.otp)
        val otp = step(activity, "OtpFragment")!!
        assertEquals("$PHONE_CODE-$PHONE", otp.findViewById<TextView>(R.id.tvPhoneNumber).text.toString())
    }

    @Test
    fun emptyPhoneShowsMessageAndSendsNothing() {
        val activity = openSignup()
        activity.findViewById<View>(R.id.fabNext).performClick()
        assertEquals(activity.getString(R.string.phone_validation_message), snackText(activity))
        assertTrue(backend.server.store().users().isEmpty())
        assertNull(step(activity, "OtpFragment"))
    }
}
