package com.torritix.utilities

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.torritix.customer.R
import java.io.File

/**
 * Hides the soft keyboard shown for this view's window.
 */
fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Loads url into the image with rounded corners.
 */
fun ImageView.setRoundImageUrl(url: String?) {
    Glide.with(context)
        .load(url)
        .apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(Utils.dpToPx(context, 8))))
        .into(this)
}

/**
 * Loads a profile picture from url, cut to a circle.
 */
fun ImageView.setRoundProfileUrl(url: String?) {
    Glide.with(context)
        .load(url)
        .apply(RequestOptions().transforms(CircleCrop()).placeholder(R.drawable.ic_bg_menu))
        .into(this)
}

/**
 * Shows a picked profile picture file, cut to a circle.
 */
fun ImageView.setRoundProfilePic(file: File?) {
    Glide.with(context)
        .load(file)
        .apply(RequestOptions().transforms(CircleCrop()).placeholder(R.drawable.ic_bg_menu))
        .into(this)
}
