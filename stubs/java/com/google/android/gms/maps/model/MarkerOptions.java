/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps Android SDK): the real
 * library needs Google Play services, which no machine here has.
 */
package com.google.android.gms.maps.model;

/** What GoogleMap.addMarker makes a Marker from. */
public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotation;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    /** Nothing is drawn, so the title (shown in an info window) is not kept. */
    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    /** Nothing is drawn, so flatness is not kept. */
    public MarkerOptions flat(boolean flat) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getRotation() {
        return rotation;
    }
}
