/*
 * Stand-in for com.google.android.gms.location.places.AutocompletePredictionBufferResponse (old Google Places API of Play
 * services): the real one needs Google Play services, which no machine here has.
 */
package com.google.android.gms.location.places;

import android.os.Bundle;

import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Holds the suggestions from GeoDataClient.getAutocompletePredictions. release() empties it. */
public class AutocompletePredictionBufferResponse implements DataBuffer<AutocompletePrediction> {
    private final List<AutocompletePrediction> items;
    private boolean closed;

    AutocompletePredictionBufferResponse(List<AutocompletePrediction> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AutocompletePrediction get(int position) {
        return items.get(position);
    }

    @Override
    public Bundle getMetadata() {
        return null;
    }

    @Override
    public void close() {
        release();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return new ArrayList<>(items).iterator();
    }

    @Override
    public Iterator<AutocompletePrediction> singleRefIterator() {
        return iterator();
    }

    @Override
    public void release() {
        closed = true;
        items.clear();
    }
}
