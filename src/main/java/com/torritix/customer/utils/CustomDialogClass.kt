package com.torritix.customer.utils

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.torritix.customer.R

/**
 * Tells the user that the chosen service can't be booked from this screen; OK closes it.
 */
class CustomDialogClass(activity: Activity?, themeResId: Int) :
    Dialog(activity!!, themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_util)
        findViewById<TextView>(R.id.tvCustomDialogOk).setOnClickListener { dismiss() }
    }
}
