package com.torritix.utilities

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.torritix.utilities.constants.GOOGLE_MAPS_API_URL
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object MapUtils {
    private const val EARTH_RADIUS_METRES = 6371008.8
    private const val MAPS_KEY = "YOUR_GOOGLE_MAPS_API_KEY"

    /**
     * Great-circle distance between the points, in metres.
     */
    fun getDistanceBetweenTwoPoints(from: LatLng, to: LatLng): Double {
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLat = lat2 - lat1
        val dLng = Math.toRadians(to.longitude - from.longitude)
        val a = sin(dLat / 2).pow(2) + cos(lat1) * cos(lat2) * sin(dLng / 2).pow(2)
        return 2 * EARTH_RADIUS_METRES * asin(min(1.0, sqrt(a)))
    }

    /**
     * URL of a Static Maps image centred on the point with a marker on it, as wide as the screen
     * (at most 640 px, the API's limit) and half as high.
     */
    fun getStaticMapWithMarker(context: Context, latitude: Double, longitude: Double): String {
        val width = min(640, context.resources.displayMetrics.widthPixels).coerceAtLeast(1)
        val height = (width / 2).coerceAtLeast(1)
        return GOOGLE_MAPS_API_URL + "staticmap?center=$latitude,$longitude&zoom=15" +
                "&size=${width}x$height&markers=color:red%7C$latitude,$longitude&key=$MAPS_KEY"
    }
}
