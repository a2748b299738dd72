/*
 * Stand-in for com.google.android.libraries.places.api.Places (Places SDK for Android): the real SDK
 * needs a Google API key and network, which no machine here has. Only records initialisation; the
 * stand-in Autocomplete answers from a short local place list.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

/** Initialises the Places SDK. */
public final class Places {
    private static boolean initialized;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
