/*
 * Tests ContactUsActivity against the backend. settle is the same looper-advancing poll as
 * HomeFlow's. texts collects the text of every TextView in a view tree, so the refusal message can
 * be found anywhere in the window. The first test refuses a blank message with no loader and
 * nothing stored, then stores a real message trimmed and tied to the user. The second turns on
 * Robolectric's activity check so that the phone option meets a device with no app to handle it.
 */
package com.torritix.customer.menu

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.testutil.waitUntil
import com.torritix.customer.ui.menu.contactUs.ContactUsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Contact us: the support details load, an empty message is refused without a request, and a
 * typed one reaches the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ContactUsTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own BackendRule.
     * The get: target puts the annotation on the getter, which is where JUnit looks for it.
     */
    @get:Rule
    val backend = BackendRule()

    private fun settle(cond: () -> Boolean) = waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        cond()
    }

    /**
     * TextView is matched before ViewGroup, so the text of an EditText or Button is collected too.
     * Views of any other kind add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun messageIsSentAndEmptyOneRefused() {
        val user = backend.signIn()
        val screen = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        // The support email and number fill in once their load returns, and the tests wait for
        // them before going on.
        settle { screen.email_support.isNotEmpty() && screen.number_support.isNotEmpty() }
        // The loader of that load is set aside.
        ShadowDialog.reset()

        // Blank: a message on screen, no loader (every request shows one) and nothing stored.
        screen.findViewById<EditText>(R.id.etMsg).setText("   ")
        screen.findViewById<View>(R.id.tvSubmit).performClick()
        // The message is looked for in the whole window's view tree rather than in one view.
        settle { screen.getString(R.string.please_enter_message) in texts(screen.window.decorView) }
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(backend.server.store().messages().isEmpty())
        assertFalse(screen.isFinishing)

        screen.findViewById<EditText>(R.id.etMsg).setText(" Please call me about my order ")
        screen.findViewById<View>(R.id.tvSubmit).performClick()
        settle { screen.isFinishing }
        // Unlike the blank attempt, sending shows a dialog, which is the loader of the request.
        assertNotNull(ShadowDialog.getLatestDialog())
        val sent = backend.server.store().messages().single()
        // The stored text is trimmed, without the spaces that were typed.
        assertEquals("Please call me about my order", sent.message)
        assertEquals(user, sent.user)
        assertEquals(screen.getString(R.string.we_will_reach_soon), ShadowToast.getTextOfLatestToast())
    }

    /** A device with neither WhatsApp nor a messaging app: the phone option says so. */
    @Test
    fun phoneOptionWithoutAMessagingApp() {
        backend.signIn()
        val screen = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        settle { screen.number_support.isNotEmpty() }
        // With checkActivities on, startActivity throws ActivityNotFoundException for an intent
        // that no registered activity resolves. That is how the test gets a device with no
        // messaging app.
        shadowOf(screen.application).checkActivities(true)
        screen.findViewById<View>(R.id.tvReachViaPhone).performClick()
        // The toast is read right after the click, with no settle in between.
        assertEquals(screen.getString(R.string.no_sms_app_installed), ShadowToast.getTextOfLatestToast())
    }
}
