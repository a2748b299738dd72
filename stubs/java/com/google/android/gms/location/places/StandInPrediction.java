/*
 * Part of the stand-in for the old Google Places API (com.google.android.gms.location.places), which
 * needs Google Play services: an AutocompletePrediction for an entry of StandInPlaceList.
 */
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.List;
import java.util.Locale;

/**
 * Builds all three texts from the place's name and address. With a style, each case-folded
 * occurrence of every query word gets its own wrapped copy of that style, and a null style returns
 * the plain String.
 */
final class StandInPrediction implements AutocompletePrediction {
    private final StandInPlaceList.Entry entry;
    private final List<String> words;

    StandInPrediction(StandInPlaceList.Entry entry, List<String> words) {
        this.entry = entry;
        this.words = words;
    }

    @Override
    public String getPlaceId() {
        return entry.id;
    }

    @Override
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return styled(entry.name, matchStyle);
    }

    @Override
    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return styled(entry.address, matchStyle);
    }

    @Override
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return styled(entry.name + ", " + entry.address, matchStyle);
    }

    private CharSequence styled(String text, CharacterStyle style) {
        if (style == null) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : words) {
            int at = lower.indexOf(word);
            while (at >= 0) {
                spannable.setSpan(CharacterStyle.wrap(style), at, at + word.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                at = lower.indexOf(word, at + word.length());
            }
        }
        return spannable;
    }

    @Override
    public AutocompletePrediction freeze() {
        return this;
    }

    @Override
    public boolean isDataValid() {
        return true;
    }

    @Override
    public String toString() {
        return entry.name + ", " + entry.address;
    }
}
