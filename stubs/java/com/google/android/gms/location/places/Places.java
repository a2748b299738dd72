/*
 * Stand-in for com.google.android.gms.location.places.Places (old Google Places API of Play
 * services): the real one needs Google Play services, which no machine here has.
 */
package com.google.android.gms.location.places;

import android.content.Context;

/** Entry point of the old Places API. */
public class Places {
    private Places() {
    }

    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient();
    }
}
