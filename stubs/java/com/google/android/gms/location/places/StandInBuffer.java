/*
 * Part of the stand-in for the old Google Places API of Play services (which no machine here has):
 * the buffer that PlaceBufferResponse and AutocompletePredictionBufferResponse hand out.
 */
package com.google.android.gms.location.places;

import android.os.Bundle;

import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Holds the items of one GeoDataClient answer, in order. release() empties it. */
public class StandInBuffer<T> implements DataBuffer<T> {
    private final List<T> items;
    private boolean closed;

    StandInBuffer(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T get(int position) {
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
    public Iterator<T> iterator() {
        return new ArrayList<>(items).iterator();
    }

    @Override
    public Iterator<T> singleRefIterator() {
        return iterator();
    }

    @Override
    public void release() {
        closed = true;
        items.clear();
    }
}
