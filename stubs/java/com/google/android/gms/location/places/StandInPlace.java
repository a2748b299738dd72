/*
 * Part of the stand-in for the old Google Places API (com.google.android.gms.location.places), which
 * needs Google Play services: a Place made from an entry of StandInPlaceList.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

final class StandInPlace implements Place {
    private final StandInPlaceList.Entry entry;

    StandInPlace(StandInPlaceList.Entry entry) {
        this.entry = entry;
    }

    @Override
    public String getId() {
        return entry.id;
    }

    @Override
    public CharSequence getName() {
        return entry.name;
    }

    @Override
    public CharSequence getAddress() {
        return entry.address;
    }

    @Override
    public LatLng getLatLng() {
        return entry.latLng;
    }

    @Override
    public Place freeze() {
        return this;
    }

    @Override
    public boolean isDataValid() {
        return true;
    }
}
