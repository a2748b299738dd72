/*
 * Stand-in for com.google.android.gms.location.places.PlaceBufferResponse (old Google Places API of Play
 * services): the real one needs Google Play services, which no machine here has.
 */
package com.google.android.gms.location.places;

import android.os.Bundle;

import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Holds the places asked for by GeoDataClient.getPlaceById, in the order of the ids. release() empties it. */
public class PlaceBufferResponse implements DataBuffer<Place> {
    private final List<Place> items;
    private boolean closed;

    PlaceBufferResponse(List<Place> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Place get(int position) {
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
    public Iterator<Place> iterator() {
        return new ArrayList<>(items).iterator();
    }

    @Override
    public Iterator<Place> singleRefIterator() {
        return iterator();
    }

    @Override
    public void release() {
        closed = true;
        items.clear();
    }
}
