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

    /**
     * Decodes Google's encoded polyline format into its points.
     */
    fun decodePolyline(encoded: String): List<LatLng> {
        val points = ArrayList<LatLng>()
        var index = 0
        var lat = 0
        var lng = 0
        while (index < encoded.length) {
            for (coordinate in 0..1) {
                var shift = 0
                var result = 0
                var b: Int
                do {
                    b = encoded[index++].code - 63
                    result = result or ((b and 0x1f) shl shift)
                    shift += 5
                } while (b >= 0x20)
                val delta = if (result and 1 != 0) (result shr 1).inv() else result shr 1
                if (coordinate == 0) lat += delta else lng += delta
            }
            points.add(LatLng(lat / 1E5, lng / 1E5))
        }
        return points
    }
}
