/*
 * Stand-in for com.google.android.gms.location.places.GeoDataClient (old Google Places API of Play
 * services): the real one needs Google Play services and network, which no machine here has. It
 * answers from the stand-in's short place list (StandInPlaceList) with already completed Tasks
 * (their listeners still run on the main thread, after the call).
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/** Place details and autocomplete suggestions; made by Places.getGeoDataClient. */
public class GeoDataClient {
    GeoDataClient() {
    }

    /** The places with these ids; unknown ids are left out. */
    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        List<Place> places = new ArrayList<>();
        for (String id : placeIds) {
            StandInPlaceList.Entry entry = StandInPlaceList.byId(id);
            if (entry != null) {
                places.add(new StandInPlace(entry));
            }
        }
        return Tasks.forResult(new PlaceBufferResponse(places));
    }

    /**
     * Places whose name and address contain every typed word; bounds only puts the places inside
     * it first. The filter is not applied.
     */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(
            String query, LatLngBounds bounds, AutocompleteFilter filter) {
        List<String> words = StandInPlaceList.words(query);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (StandInPlaceList.Entry entry : StandInPlaceList.match(query, bounds)) {
            predictions.add(new StandInPrediction(entry, words));
        }
        return Tasks.forResult(new AutocompletePredictionBufferResponse(predictions));
    }
}
