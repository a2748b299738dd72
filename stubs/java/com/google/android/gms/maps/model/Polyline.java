/*
 * Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps Android SDK): the real library
 * needs Google Play services, which no machine here has. The line keeps its points; nothing is drawn.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on the map, made by GoogleMap.addPolyline. */
public final class Polyline {
    private List<LatLng> points;
    private float width;
    private int color;
    private boolean visible;

    /** Used by the stand-in GoogleMap.addPolyline (the real class is made by the map only). */
    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
        visible = options.isVisible();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Takes the line off its map, so it no longer shows (GoogleMap.clear does this for all). */
    public void remove() {
        visible = false;
    }
}
