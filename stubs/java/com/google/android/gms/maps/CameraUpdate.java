/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps Android SDK): the real library
 * needs Google Play services, which no machine here has.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera change made by CameraUpdateFactory, applied by GoogleMap.moveCamera/animateCamera. */
public final class CameraUpdate {
    /** Computes the new position from the current one, the map view's size (px) and density. */
    interface Move {
        CameraPosition apply(CameraPosition current, float widthPx, float heightPx, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
