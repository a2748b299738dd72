/*
 * Stand-in for com.google.android.gms.location.places.AutocompletePredictionBufferResponse (old Google Places API of Play
 * services): the real one needs Google Play services, which no machine here has.
 */
package com.google.android.gms.location.places;

import java.util.List;

/** Holds the suggestions from GeoDataClient.getAutocompletePredictions. release() empties it. */
public class AutocompletePredictionBufferResponse extends StandInBuffer<AutocompletePrediction> {
    AutocompletePredictionBufferResponse(List<AutocompletePrediction> items) {
        super(items);
    }
}
