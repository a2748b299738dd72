/*
 * Opens the login screen with the shared sign-up helper, clicks its terms link and captures the
 * intent that click starts. It then builds that screen from the same intent and checks its heading
 * and the address its web view was told to load.
 */
package com.torritix.customer.signup

import android.webkit.WebView
import android.widget.TextView
import com.torritix.customer.R
import com.torritix.customer.ui.home.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The login screen's terms link opens the terms page with its title.
 */
@RunWith(RobolectricTestRunner::class)
class TermsPageTest {

    @Test
    fun termsLinkOpensThePageWithItsTitle() {
        val login = openSignup()
        login.findViewById<TextView>(R.id.tvTerms).performClick()
        // Robolectric only records a started activity and does not launch it, so the next screen
        // is built by hand below from this intent, keeping whatever extras the link put in it.
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)

        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals(login.getString(R.string.terms_and_conditions), page.findViewById<TextView>(R.id.tvTitle).text.toString())
        // lastLoadedUrl is the address last passed to the web view's loadUrl; no page is fetched
        // in the test.
        assertEquals("https://terms.example/terms-conditions",
            shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
