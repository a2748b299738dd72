/*
 * Stand-in for com.google.android.libraries.places.widget.model.AutocompleteActivityMode (Places SDK
 * for Android): the real SDK needs a Google API key and network, which no machine here has. The
 * stand-in AutocompleteActivity looks the same in both modes.
 */
package com.google.android.libraries.places.widget.model;

/** How the autocomplete activity shows itself. */
public enum AutocompleteActivityMode {
    FULLSCREEN,
    OVERLAY
}
