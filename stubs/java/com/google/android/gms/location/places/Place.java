/*
 * Stand-in for com.google.android.gms.location.places.Place (old Google Places API of Play
 * services): the real one needs Google Play services, which no machine here has. Places come from
 * the stand-in's list (StandInPlaceList).
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.data.Freezable;
import com.google.android.gms.maps.model.LatLng;

/** Details of one place, as returned in a PlaceBufferResponse. */
public interface Place extends Freezable<Place> {
    String getId();

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
