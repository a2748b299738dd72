/*
 * Stand-in for com.google.android.gms.location.places.PlaceBufferResponse (old Google Places API of Play
 * services): the real one needs Google Play services, which no machine here has.
 */
package com.google.android.gms.location.places;

import java.util.List;

/** Holds the places asked for by GeoDataClient.getPlaceById, in the order of the ids. release() empties it. */
public class PlaceBufferResponse extends StandInBuffer<Place> {
    PlaceBufferResponse(List<Place> items) {
        super(items);
    }
}
