package com.torritix.customer.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.torritix.customer.R
import com.torritix.utilities.LocaleManager
import com.torritix.utilities.constants.TITLE
import com.torritix.utilities.constants.URL_TO_LOAD

import kotlinx.android.synthetic.main.activity_web_view.*

import java.util.Locale

/**
 * A web page (terms, privacy, about us): shows the TITLE extra and loads the URL_TO_LOAD extra.
 */
class WebViewActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        tvTitle.text = intent.getStringExtra(TITLE)
        tvBack.setOnClickListener { onBackPressed() }
        webView.settings.javaScriptEnabled = true
        // Links open in this page, not in a browser.
        webView.webViewClient = WebViewClient()
        intent.getStringExtra(URL_TO_LOAD)?.let { webView.loadUrl(it) }
    }

    /**
     * Back goes back in the page's history first.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleManager.setLocale(newBase!!))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        overrideConfiguration?.setLocale(Locale(LocaleManager.getLanguage(this)))
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
