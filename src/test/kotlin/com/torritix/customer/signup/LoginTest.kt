/*
 * Robolectric tests of SignupActivity's phone-number screen with BackendRule's server, using this
 * package's openCodeStep, openSignup, step and snackText helpers. The tests read the server's user
 * store to see whether a code request arrived. A valid number must leave a stored otp, and an
 * empty one must leave no users at all. The language test changes the spinner inside exitStatus
 * and expects status 0.
 */
package com.torritix.customer.signup

import android.content.Intent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.torritix.customer.MainActivity
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.testutil.exitStatus
import com.torritix.utilities.LanguageIds
import com.torritix.utilities.LocaleManager
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.constants.PREFS_LANGUAGE_ID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/**
 * Login: a phone number asks the backend for a code (/user/sendOtp) and opens the code step; an
 * empty one shows the message and sends nothing. A language chosen there restarts the app in it.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @get:Rule
    val backend = BackendRule()

    /**
     * The default Locale is captured per test instance and restored after each test, so the Arabic
     * restart does not leak into later tests.
     */
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    @Test
    fun phoneNumberSendsOtpAndOpensCodeStep() {
        val activity = openCodeStep()
        assertNotNull(backend.server.store().userByPhone(PHONE_CODE, PHONE)?.otp)
        val otp = step(activity, "OtpFragment")!!
        // The code step shows the number as PHONE_CODE, a dash, then PHONE.
        assertEquals("$PHONE_CODE-$PHONE", otp.findViewById<TextView>(R.id.tvPhoneNumber).text.toString())
    }

    @Test
    fun emptyPhoneShowsMessageAndSendsNothing() {
        val activity = openSignup()
        activity.findViewById<View>(R.id.fabNext).performClick()
        // The validation message appears as a snackbar, and neither a request nor the code step
        // follows.
        assertEquals(activity.getString(R.string.phone_validation_message), snackText(activity))
        assertTrue(backend.server.store().users().isEmpty())
        assertNull(step(activity, "OtpFragment"))
    }

    @Test
    fun chosenLanguageIsSavedAndAppRestartsInIt() {
        val activity = openSignup()
        // Arabic: language id 5.
        assertEquals(0, exitStatus { activity.findViewById<Spinner>(R.id.spinnerLanguages).setSelection(4) })

        // 0 is the fallback when nothing is stored, so ARABIC here shows the spinner choice was
        // written.
        assertEquals(LanguageIds.ARABIC, SharedPrefs.with(activity).getInt(PREFS_LANGUAGE_ID, 0))
        assertEquals("ar", LocaleManager.getLanguage(activity))
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        // Only FLAG_ACTIVITY_CLEAR_TASK is required; other flags on the restart intent are not
        // checked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
