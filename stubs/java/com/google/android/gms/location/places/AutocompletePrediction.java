/*
 * Stand-in for com.google.android.gms.location.places.AutocompletePrediction (old Google Places API
 * of Play services): the real one needs Google Play services, which no machine here has.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import com.google.android.gms.common.data.Freezable;

/**
 * One suggestion for typed text. The texts carry the given style (may be null) on the parts that
 * match the typed words.
 */
public interface AutocompletePrediction extends Freezable<AutocompletePrediction> {
    String getPlaceId();

    /** The place's name. */
    CharSequence getPrimaryText(CharacterStyle matchStyle);

    /** The place's address. */
    CharSequence getSecondaryText(CharacterStyle matchStyle);

    /** "name, address". */
    CharSequence getFullText(CharacterStyle matchStyle);
}
