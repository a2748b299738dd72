package com.torritix.utilities

import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import com.torritix.customer.R

/**
 * Shows message in a long Snackbar on view; nothing when view is null.
 */
fun showSnack(view: View?, message: String) {
    view?.let { Snackbar.make(it, message, Snackbar.LENGTH_LONG).show() }
}

fun showSnack(view: View?, @StringRes message: Int) {
    view?.let { Snackbar.make(it, message, Snackbar.LENGTH_LONG).show() }
}

@JvmName("showSnackOnView")
fun View.showSnack(message: String) = showSnack(this, message)

@JvmName("showSnackOnView")
fun View.showSnack(@StringRes message: Int) = showSnack(this, message)

/**
 * The "something went wrong" Snackbar, for a request that got no usable reply.
 */
fun showSWWerror(view: View?) = showSnack(view, R.string.sww_error)

@JvmName("showSWWerrorOnView")
fun View.showSWWerror() = showSWWerror(this)
