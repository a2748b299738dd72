/*
 * Shows the about screen with a back button and loads it in the language kept by LocaleManager.
 * The two locale hooks run before onCreate: one wraps the base context, the other sets the locale
 * on the configuration override.
 */
package com.torritix.customer.ui.menu

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.torritix.customer.R
import com.torritix.utilities.LocaleManager

import java.util.Locale

class AboutUsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        setVersionName()
        setListeners()
    }

    private fun setVersionName() {
        try {
            // Looks up the installed package info; the result is not displayed
            this.packageManager.getPackageInfo(this.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package is only logged, so the screen still opens.
            e.printStackTrace()
        }

    }

    private fun setListeners() {
        //back click
        findViewById<TextView>(R.id.tvBack).setOnClickListener {
            onBackPressed()
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // The double bang throws if the framework passes a null context; otherwise the context
        // from LocaleManager becomes the base.
        super.attachBaseContext(LocaleManager.setLocale(newBase!!))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // The locale is set before super so the applied configuration already carries it; a null
        // configuration is passed on unchanged.
        overrideConfiguration?.setLocale(Locale(LocaleManager.getLanguage(this)))
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
