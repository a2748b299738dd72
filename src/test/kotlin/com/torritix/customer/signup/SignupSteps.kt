package com.torritix.customer.signup

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.torritix.customer.R
import com.torritix.customer.testutil.waitUntil
import com.torritix.customer.ui.signup.SignupActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The number typed on the login screen; its country code picker starts on Jordan. */
const val PHONE = "791234567"
const val PHONE_CODE = "+962"

/** Sign-up, with the location permission the login screen asks for. */
fun openSignup(): SignupActivity {
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    return Robolectric.buildActivity(SignupActivity::class.java).setup().get()
}

/** The view of the step whose fragment has this tag (its class name). */
fun step(activity: SignupActivity, tag: String): View? = activity.supportFragmentManager.findFragmentByTag(tag)?.view

/** Login: types PHONE, taps next and waits for the code step. */
fun openCodeStep(): SignupActivity {
    val activity = openSignup()
    activity.findViewById<EditText>(R.id.etPhone).setText(PHONE)
    activity.findViewById<View>(R.id.fabNext).performClick()
    waitUntil { step(activity, "OtpFragment") != null }
    return activity
}

/** Code step: types code and taps next. */
fun enterCode(activity: SignupActivity, code: String?) {
    val otp = step(activity, "OtpFragment")!!
    otp.findViewById<EditText>(R.id.etOtp).setText(code)
    otp.findViewById<View>(R.id.fabNext).performClick()
}

/** Text of the Snackbar on screen, if any. */
fun snackText(activity: Activity): String? {
    shadowOf(Looper.getMainLooper()).idle()
    return activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
