package com.torritix.customer.ui.home.deliverystarts

import android.os.Handler
import android.os.SystemClock
import android.view.animation.LinearInterpolator
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

class AnimateMarkerRunnable(private val start: Long, private val interpolator: LinearInterpolator, private val duration: Long, private val toPosition: LatLng, private val startLatLng: LatLng?, private val marker: Marker, private val handler: Handler, private val hideMarker: Boolean): Runnable {

    override fun run() {
        val elapsed = SystemClock.uptimeMillis() - start
        // t is the fraction of duration elapsed. For example, 500 ms into a 1000 ms animation
        // gives t = 0.5, which puts the marker halfway between the two positions. A late last
        // frame is held at 1, the target.
        val t =  interpolator.getInterpolation(minOf(1f, elapsed.toFloat() / duration))

        val lng = t * toPosition.longitude + (1 - t) * (startLatLng?.longitude?:0.0)
        val lat = t * toPosition.latitude + (1 - t) * (startLatLng?.latitude?:0.0)
        marker.position = LatLng(lat, lng)

        if (t < 1.0) {
            // Post again 16ms later.
            handler.postDelayed(this, 16)
        } else {
            // This is reached only once t is at least 1, so visibility changes after the final
            // position is set.
            marker.isVisible = !hideMarker
        }
    }
}
