/*
 * Robolectric tests that start Home through HomeFlow with BackendRule's server, open its side menu
 * and follow entries to their screens. tap and fromMenu chain that path. They click an id and
 * check the class in the intent Robolectric recorded. They then build that activity from the same
 * intent so its extras arrive. Each test then checks one thing the screen does: the share intent,
 * the back button, or the URL handed to a web page.
 */
package com.torritix.customer.menu

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.torritix.customer.R
import com.torritix.customer.home.HomeFlow
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.ui.home.WebViewActivity
import com.torritix.customer.ui.menu.AboutUsActivity
import com.torritix.customer.ui.menu.ReferralActivity
import com.torritix.customer.ui.menu.settings.SettingsActivity
import com.torritix.utilities.constants.TITLE
import com.torritix.utilities.constants.URL_TO_LOAD
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Pages of Home's side menu: Referral shares the store link, About us shows its page, and
 * Settings' terms entry opens the terms web page.
 */
@RunWith(RobolectricTestRunner::class)
class MenuPagesTest {

    @get:Rule
    val backend = BackendRule()

    /** Taps id on from and opens the screen it starts, which must be a T. */
    private fun <T : Activity> tap(from: Activity, id: Int, screen: Class<T>): T {
        HomeFlow.click(from, id)
        val intent = shadowOf(from).nextStartedActivity
        // Fails here with both class names when the tap started another screen, instead of failing
        // later on a missing view.
        assertEquals(screen.name, intent.component?.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun fromMenu(id: Int, screen: Class<out Activity>): Activity {
        // startHome returns a pair, and only its second element, the Home activity, is needed.
        val home = HomeFlow.startHome(backend).second
        home.openMenu()
        return tap(home, id, screen)
    }

    @Test
    fun referralSharesTheStoreLink() {
        val referral = fromMenu(R.id.tvMenuReferral, ReferralActivity::class.java)
        HomeFlow.click(referral, R.id.tvShare)
        val share = shadowOf(referral).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        // Subject and link are compared with literals, so a change to either in the app must be
        // copied here.
        assertEquals("Share Customer App", share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("https://play.google.com/store/apps/details?id=com.example.customer&hl=en_US",
            share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aboutUsShowsItsPageAndGoesBack() {
        val about = fromMenu(R.id.tvMenuAboutUs, AboutUsActivity::class.java)
        assertEquals(about.getString(R.string.about_us), about.findViewById<TextView>(R.id.tvBack).text.toString())
        HomeFlow.click(about, R.id.tvBack)
        // Back only finishes the screen, so isFinishing is true straight after the click, with no
        // waiting.
        assertTrue(about.isFinishing)
    }

    @Test
    fun settingsTermsOpensTheTermsPage() {
        val settings = fromMenu(R.id.tvMenuSettings, SettingsActivity::class.java)
        val page = tap(settings, R.id.tvTermsConditions, WebViewActivity::class.java)
        // Title and URL are each checked twice. First as the extras Settings put on the intent,
        // then as what the page shows and what its WebView last loaded.
        assertEquals("TERMS AND CONDITIONS", page.intent.getStringExtra(TITLE))
        assertEquals("TERMS AND CONDITIONS", page.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("https://admin.app.example/terms-conditions", page.intent.getStringExtra(URL_TO_LOAD))
        assertEquals("https://admin.app.example/terms-conditions",
            shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
