/*
 * Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps Android SDK): the real library
 * needs Google Play services, which no machine here has. The line keeps its points; nothing is drawn.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on the map, made by GoogleMap.addPolyline. */
public final class Polyline {
    private final List<LatLng> points;

    /** Used by the stand-in GoogleMap.addPolyline (the real class is made by the map only). */
    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    /** Takes the line off its map (GoogleMap.clear does this for all); nothing is drawn, so there is nothing to undraw. */
    public void remove() {
    }
}
