/*
 * Shows the referral screen, whose share button hands a plain-text store link to the system share
 * flow. onCreate binds the back and share views, and shareLink builds and starts the send intent.
 * The locale hooks work as on the about screen, so shared strings come out in the stored language.
 */
package com.torritix.customer.ui.menu

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.torritix.customer.R
import com.torritix.utilities.LocaleManager

import java.util.Locale

class ReferralActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_referral)
        findViewById<TextView>(R.id.tvBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.tvShare).setOnClickListener {
            shareLink()
        }
    }

    private fun shareLink() {
        // ACTION_SEND with a text/plain type lets apps that accept shared text receive the link.
        val intent = Intent(Intent.ACTION_SEND)
        with(intent) { type = "text/plain" }
        with(intent) { addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP) }
        with(intent) { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) }
        // The subject joins the share string and the app name with one space, both read from
        // resources in the current locale.
        with(intent) { putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share) + " " + getString(R.string.app_name)) }
        with(intent) { putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.customer&hl=en_US") }
        startActivity(intent)
    }

    override fun attachBaseContext(newBase: Context?) {
        // The context from LocaleManager becomes the base, so resources for this screen load in
        // the stored language.
        super.attachBaseContext(LocaleManager.setLocale(newBase!!))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // A null override configuration gets no locale and is still passed to super.
        overrideConfiguration?.setLocale(Locale(LocaleManager.getLanguage(this)))
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
