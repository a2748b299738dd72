/*
 * Moves a marker from startLatLng toward toPosition in steps, reposting itself on the handler
 * about every 16 ms until the fraction of duration elapsed since start reaches 1. The last step
 * sets visibility from hideMarker.
 */
package com.torritix.customer.ui.home.services

import android.os.Handler
import android.os.SystemClock
import android.view.animation.LinearInterpolator
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

class AnimateMarkerRunnable(
    private var start: Long,
    private var interpolator: LinearInterpolator,
    private var duration: Long,
    private var toPosition: LatLng,
    private var startLatLng: LatLng?,
    private var marker: Marker,
    private var handler: Handler,
    private var hideMarker: Boolean
): Runnable{

    override fun run() {
        val elapsed = SystemClock.uptimeMillis() - start
        val t = interpolator.getInterpolation(
            elapsed.toFloat()
                    / duration
        )
        // Linear blend per axis: at t = 0.25 from longitude 10 to 20 the marker sits at 12.5. A
        // null start counts as 0,0.
        val lng = t * toPosition.longitude + (1 - t) * (startLatLng?.longitude ?: 0.0)
        val lat = t * toPosition.latitude + (1 - t) * (startLatLng?.latitude ?: 0.0)
        val newPosition = LatLng(lat, lng)
        marker.position = newPosition

        // start must come from uptimeMillis, the clock read above, or t is wrong.
        if (t < 1.0) {
            // Post again 16ms later.
            handler.postDelayed(this, 16)
        } else {
            marker.isVisible = !hideMarker
        }
    }
}
