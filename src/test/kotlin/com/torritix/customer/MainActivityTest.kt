package com.torritix.customer

import android.content.Intent
import android.os.Looper
import com.torritix.customer.signup.openCodeStep
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.ui.signup.SignupActivity
import com.torritix.customer.ui.tutorial.TutorialActivity
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.constants.ACCESS_TOKEN_KEY
import com.torritix.utilities.constants.IS_FIRST_LAUNCH
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start's three routes: first launch -> tutorial over sign-up, signed out -> sign-up, signed
 * in -> Home.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val backend = BackendRule()

    private val app = RuntimeEnvironment.getApplication()

    /** The class MainActivity routed to, after its start hold. */
    private fun start(intent: Intent? = null, hold: Boolean = true): String? {
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        if (hold) {
            assertNull(shadowOf(app).nextStartedActivity)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.SPLASH_DELAY_MS))
        }
        return shadowOf(app).nextStartedActivity?.component?.className
    }

    @Test
    fun routesByFirstLaunchAndSession() {
        // The tutorial over sign-up, so that leaving it lands on sign-up (Robolectric hands the
        // latest start first).
        assertEquals(TutorialActivity::class.java.name, start())
        assertEquals(SignupActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)

        // The tutorial was seen (its screen clears the flag); no session yet.
        SharedPrefs.with(app).save(IS_FIRST_LAUNCH, false)
        assertEquals(SignupActivity::class.java.name, start())

        // A language restart passes hold=false and routes at once.
        backend.signIn()
        val restart = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_HOLD, false)
        assertEquals(HomeActivity::class.java.name, start(restart, hold = false))
    }

    @Test
    fun codeNeverEnteredRoutesToSignup() {
        SharedPrefs.with(app).save(IS_FIRST_LAUNCH, false)
        // The login screen saves the token as soon as the code is sent.
        openCodeStep()
        assertNotEquals("", SharedPrefs.with(app).getString(ACCESS_TOKEN_KEY, ""))
        assertEquals(SignupActivity::class.java.name, start())
    }
}
