package com.torritix.utilities

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.torritix.customer.R

object CheckNetworkConnection {
    /**
     * True when the device has a connected network; false without a context.
     */
    @Suppress("DEPRECATION")
    fun isOnline(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /**
     * The "no internet" Snackbar on view.
     */
    fun showNetworkError(view: View?) {
        showSnack(view, R.string.util_no_internet)
    }
}
