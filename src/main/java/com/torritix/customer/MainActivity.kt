package com.torritix.customer

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.ui.signup.SignupActivity
import com.torritix.customer.ui.tutorial.TutorialActivity
import com.torritix.utilities.LocaleManager
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.constants.ACCESS_TOKEN
import com.torritix.utilities.constants.ACCESS_TOKEN_KEY
import com.torritix.utilities.constants.IS_FIRST_LAUNCH
import com.torritix.utilities.constants.PROFILE

import java.util.Locale

/**
 * The launcher: routes to the tutorial (over sign-up) on the first launch, to Home when sign-in has
 * finished and to sign-up otherwise. It has no screen of its own and finishes once it has routed.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Extra: false routes at once (a restart after a language change); by default the start
         * is held for SPLASH_DELAY_MS first.
         */
        const val EXTRA_HOLD = "hold"

        const val SPLASH_DELAY_MS = 1500L
    }

    private val handler = Handler(Looper.getMainLooper())

    private val routeRunnable = Runnable { route() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra(EXTRA_HOLD, true)) {
            handler.postDelayed(routeRunnable, SPLASH_DELAY_MS)
        } else {
            route()
        }
    }

    override fun onDestroy() {
        // Leaving during the hold starts nothing.
        handler.removeCallbacks(routeRunnable)
        super.onDestroy()
    }

    /**
     * First launch (the tutorial has not cleared IS_FIRST_LAUNCH yet) -> tutorial, with sign-up under
     * it; a saved access token and profile (sign-in finished) -> Home; else sign-up.
     */
    private fun route() {
        val prefs = SharedPrefs.with(this)
        val accessToken = prefs.getString(ACCESS_TOKEN_KEY, "")
        when {
            prefs.getBoolean(IS_FIRST_LAUNCH, true) -> {
                startActivity(Intent(this, SignupActivity::class.java))
                TutorialActivity.start(this)
            }
            accessToken.isNotEmpty() && prefs.getString(PROFILE, "").isNotEmpty() -> {
                // The REST client and the socket read the session from memory first.
                ACCESS_TOKEN = accessToken
                startActivity(Intent(this, HomeActivity::class.java))
            }
            else -> startActivity(Intent(this, SignupActivity::class.java))
        }
        finish()
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleManager.setLocale(newBase!!))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        overrideConfiguration?.setLocale(Locale(LocaleManager.getLanguage(this)))
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
