/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android SDK): the real library
 * needs Google Play services, which no machine here has. The marker keeps its state; nothing is drawn.
 */
package com.google.android.gms.maps.model;

/** A marker on the map, made by GoogleMap.addMarker. */
public final class Marker {
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotation;
    private boolean visible = true;

    /** Used by the stand-in GoogleMap.addMarker (the real class is made by the map only). */
    public Marker(MarkerOptions options) {
        position = options.getPosition();
        icon = options.getIcon();
        rotation = options.getRotation();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Takes the marker off its map, so it no longer shows (GoogleMap.clear does this for all). */
    public void remove() {
        visible = false;
    }
}
