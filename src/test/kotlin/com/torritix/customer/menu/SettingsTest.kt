/*
 * Robolectric tests of SettingsActivity against BackendRule's server. The switch test opens the
 * screen twice, resetting ShadowDialog in between, so each opening can be checked for no loader
 * dialog. The second opening must show the choice made before. The language test runs the tap
 * inside exitStatus and expects status 0. It then checks the stored language id, the locale and
 * the intent that restarts MainActivity.
 */
package com.torritix.customer.menu

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import com.torritix.customer.MainActivity
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.testutil.exitStatus
import com.torritix.customer.testutil.waitUntil
import com.torritix.customer.ui.menu.settings.SettingsActivity
import com.torritix.utilities.LanguageIds
import com.torritix.utilities.LocaleManager
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.constants.PREFS_LANGUAGE_ID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Locale

/**
 * Settings: the notifications switch and a new language reach the stand-in, the switch's choice is
 * kept for the next opening; the new language restarts the app at MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @get:Rule
    val backend = BackendRule()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The default Locale is captured when the test instance is built and restored after each test,
     * so a language change does not carry into later tests.
     */
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    private fun settle(cond: () -> Boolean) = waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        cond()
    }

    private fun open(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /** The switch of a newly opened Settings; opening sends nothing, so no loader shows. */
    private fun openSwitch(): CompoundButton {
        val switch = open().findViewById<CompoundButton>(R.id.switchPush)
        // A dialog here would mean opening had sent a request.
        assertNull(ShadowDialog.getLatestDialog())
        return switch
    }

    @Test
    fun notificationsSwitchIsSentAndKept() {
        val user = backend.signIn()
        var switch = openSwitch()
        // A newly signed-in user starts with notifications on.
        assertEquals(true, switch.isChecked)

        switch.performClick()
        // Waits until the server holds "0" and the loader has closed. With no dialog, the
        // comparison is null == false, so the wait goes on rather than passing.
        settle { user.notifications == "0" && ShadowDialog.getLatestDialog()?.isShowing == false }
        // Clears the recorded dialogs so openSwitch's null check covers only the next opening.
        ShadowDialog.reset()
        // Reopened, the screen shows the last choice.
        switch = openSwitch()
        assertEquals(false, switch.isChecked)
        switch.performClick()
        settle { user.notifications == "1" }
    }

    @Test
    fun newLanguageIsSavedAndAppRestarts() {
        val user = backend.signIn()
        val settings = open()
        assertEquals("en", LocaleManager.getLanguage(app))

        // Arabic is chosen by tapping tvAR; the tap runs inside exitStatus, which must report 0.
        assertEquals(0, exitStatus { settings.findViewById<View>(R.id.tvAR).performClick() })
        assertEquals(LanguageIds.ARABIC, user.languageId)
        // 0 is the fallback when nothing is stored, so ARABIC here shows the id was written.
        assertEquals(LanguageIds.ARABIC, SharedPrefs.with(app).getInt(PREFS_LANGUAGE_ID, 0))
        assertEquals("ar", LocaleManager.getLanguage(app))
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        // Only the two task flags are masked out and compared, so other flags on the intent don't
        // matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK,
            restart.flags and (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        // With true as the default, a missing extra also fails, so EXTRA_HOLD must be present and
        // false.
        assertFalse(restart.getBooleanExtra(MainActivity.EXTRA_HOLD, true))
    }
}
