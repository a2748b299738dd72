/*
 * Animator listener that, on each frame, moves a marker to the point latLngInterpolator gives for
 * the animator's current fraction between startPosition and endPosition.
 */
package com.torritix.customer.ui.home.services

import android.animation.ValueAnimator
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

class AnimateMarkerUpdateListener(
    private val latLngInterpolator: ServicesFragment.LatLngInterpolator.LinearFixed,
    private val startPosition: LatLng?,
    private val endPosition: LatLng,
    private val marker: Marker?
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        try {
            val fraction = animation.animatedFraction
            val newPosition =
                latLngInterpolator.interpolate(fraction, startPosition ?: LatLng(0.0, 0.0), endPosition)
            marker?.position = newPosition
        } catch (ex: Exception) {
            // Errors are printed, not thrown out of the callback.
            ex.printStackTrace()
        }
    }
}
