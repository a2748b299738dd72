/*
 * Turns a marker from startRotation to toRotation over duration milliseconds, reposting itself on
 * the handler every 16 ms while the interpolated fraction t is below 1.
 */
package com.torritix.customer.ui.home.services

import android.os.Handler
import android.os.SystemClock
import android.view.animation.LinearInterpolator
import com.google.android.gms.maps.model.Marker

class RotateMarkerRunnable(
    private var start: Long,
    private var interpolator: LinearInterpolator,
    private var duration: Long,
    private var toRotation: Float,
    private var startRotation: Float,
    private var marker: Marker,
    private var handler: Handler): Runnable{

    override fun run() {
        val elapsed = SystemClock.uptimeMillis() - start
        val t = interpolator.getInterpolation(
            elapsed.toFloat()
                    / duration
        )
        // Linear blend: halfway from 0 to 90 degrees gives 45.
        val rot = t * toRotation + (1 - t) * startRotation
        // Rotations below -180 are wrapped by a full turn, e.g. -270 is drawn as 90.
        marker.rotation = if (-rot > 180) rot + 360 else rot
        // No final step runs here, so the marker keeps the rotation of the last frame.
        if (t < 1.0) {
            // Post again 16ms later.
            handler.postDelayed(this, 16)
        }
    }
}
