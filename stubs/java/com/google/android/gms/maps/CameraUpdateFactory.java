/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps Android SDK): the real
 * library needs Google Play services, which no machine here has.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Makes CameraUpdates. Zoom z shows 256 * 2^z dp for the 360 degrees of longitude. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Keeps zoom, tilt and bearing. */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, w, h, density) ->
                new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, w, h, density) ->
                new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate((current, w, h, density) -> cameraPosition);
    }

    /** Centres the box and picks the largest zoom (at most 21) at which it fits within padding px of the edges. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, w, h, density) -> {
            double width = Math.max(1.0, (w - 2.0 * padding) / density);
            double height = Math.max(1.0, (h - 2.0 * padding) / density);
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
            double zoom = 21.0;
            if (lngSpan > 0) {
                zoom = Math.min(zoom, log2(width * 360.0 / (256.0 * lngSpan)));
            }
            if (latSpan > 0) {
                zoom = Math.min(zoom, log2(height * 360.0 / (256.0 * latSpan)));
            }
            return new CameraPosition(bounds.getCenter(), (float) Math.max(2.0, zoom), 0f, 0f);
        });
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2.0);
    }
}
