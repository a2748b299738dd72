/*
 * Stand-in for com.google.android.gms.location.places.AutocompleteFilter (old Google Places API of
 * Play services): the real one needs Google Play services, which no machine here has. The stand-in
 * GeoDataClient takes it but filters by nothing (the app passes null).
 */
package com.google.android.gms.location.places;

/** Restricts autocomplete results. */
public class AutocompleteFilter {
    AutocompleteFilter() {
    }
}
