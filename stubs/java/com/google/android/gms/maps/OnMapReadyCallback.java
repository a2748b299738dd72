/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps Android SDK): the real
 * library needs Google Play services, which no machine here has.
 */
package com.google.android.gms.maps;

/** Receives the map from SupportMapFragment.getMapAsync, on the main thread. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
