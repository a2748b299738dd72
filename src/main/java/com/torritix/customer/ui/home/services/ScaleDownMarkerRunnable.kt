/*
 * Builds a resized copy of the fragment's iconBitmap at scale times ICON_WIDTH by ICON_HEIGHT,
 * then posts to the main thread to set it as the marker's icon.
 */
package com.torritix.customer.ui.home.services

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker

class ScaleDownMarkerRunnable(
    private val fragment: ServicesFragment,
    private val scale: Float, private val marker: Marker?): Runnable{

    override fun run() {
        // iconBitmap must be set or this throws. With ICON_WIDTH 40 and scale 0.5 the width is 20,
        // truncated toward zero.
        val bitmap = Bitmap.createScaledBitmap(fragment.iconBitmap!!,
            (fragment.ICON_WIDTH * scale).toInt(), (fragment.ICON_HEIGHT * scale).toInt(), false)
        // Only setIcon goes through the main looper, so scaling can run on any thread.
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                try {
                    marker?.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        })
    }
}
