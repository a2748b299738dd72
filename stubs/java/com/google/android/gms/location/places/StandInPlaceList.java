/*
 * Part of the Places stand-in (replaces the Google Places SDKs, old com.google.android.gms.location.places
 * and new com.google.android.libraries.places, which need Google Play services / a Google API key
 * and network, none of which a machine here has). Not a class of the real SDKs: the short list of
 * places that both stand-ins answer from.
 */
package com.google.android.gms.location.places;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The places of places.json (an array of {name, address, lat, lng}), read from the file
 * stubs/data/places.json, looked for from the working directory upwards. The place id of entry n (1-based) is "place-n".
 */
public final class StandInPlaceList {
    private static final String TAG = "StandInPlaceList";
    private static final String FILE = "stubs/data/places.json";

    private static List<Entry> entries;

    private StandInPlaceList() {
    }

    /** One place of the list. */
    public static final class Entry {
        public final String id;
        public final String name;
        public final String address;
        public final LatLng latLng;

        Entry(String id, String name, String address, LatLng latLng) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.latLng = latLng;
        }
    }

    public static synchronized List<Entry> all() {
        if (entries == null) {
            entries = Collections.unmodifiableList(load());
        }
        return entries;
    }

    public static Entry byId(String id) {
        for (Entry entry : all()) {
            if (entry.id.equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /** The words of the query, lower case; empty for a blank query. */
    public static List<String> words(String query) {
        List<String> words = new ArrayList<>();
        if (query != null) {
            for (String word : query.trim().toLowerCase(Locale.ROOT).split("[\\s,]+")) {
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
        }
        return words;
    }

    /**
     * Places whose name and address together contain every word of the query, those inside bounds
     * (when given) first. A blank query matches nothing.
     */
    public static List<Entry> match(String query, LatLngBounds bounds) {
        List<String> words = words(query);
        List<Entry> inside = new ArrayList<>();
        List<Entry> outside = new ArrayList<>();
        if (words.isEmpty()) {
            return inside;
        }
        for (Entry entry : all()) {
            String text = (entry.name + " " + entry.address).toLowerCase(Locale.ROOT);
            boolean matches = true;
            for (String word : words) {
                if (!text.contains(word)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                (bounds == null || bounds.contains(entry.latLng) ? inside : outside).add(entry);
            }
        }
        inside.addAll(outside);
        return inside;
    }

    private static List<Entry> load() {
        List<Entry> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(read());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                list.add(new Entry("place-" + (i + 1), item.getString("name"),
                        item.getString("address"),
                        new LatLng(item.getDouble("lat"), item.getDouble("lng"))));
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "no place list: " + e);
        }
        return list;
    }

    private static String read() throws IOException {
        File dir = new File("").getAbsoluteFile();
        while (dir != null && !new File(dir, FILE).isFile()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            throw new IOException("no " + FILE + " from " + new File("").getAbsolutePath() + " upwards");
        }
        try (InputStream input = new FileInputStream(new File(dir, FILE))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
