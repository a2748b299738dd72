/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android SDK): the real library
 * needs Google Play services, which no machine here has. The marker keeps its state; nothing is drawn.
 */
package com.google.android.gms.maps.model;

/** A marker on the map, made by GoogleMap.addMarker. */
public final class Marker {
    private static int nextId;

    private final String id;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private float rotation;
    private boolean visible;
    private Object tag;

    /** Used by the stand-in GoogleMap.addMarker (the real class is made by the map only). */
    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Position must be specified");
        }
        synchronized (Marker.class) {
            id = "m" + nextId++;
        }
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
        rotation = options.getRotation();
        visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        position = latLng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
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

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Takes the marker off its map, so it no longer shows (GoogleMap.clear does this for all). */
    public void remove() {
        visible = false;
    }
}
