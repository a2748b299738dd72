/*
 * Stand-in for com.google.android.libraries.places.widget.Autocomplete (Places SDK for Android): the
 * real SDK needs a Google API key and network, which no machine here has. The intent starts the
 * stand-in AutocompleteActivity, which picks from a short local place list.
 */
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

/** Builds the autocomplete intent and reads its result. */
public final class Autocomplete {
    static final String EXTRA_FIELDS = "places/fields";
    static final String EXTRA_PLACE = "places/selected_place";

    private Autocomplete() {
    }

    /** The place chosen in AutocompleteActivity (result RESULT_OK). */
    public static Place getPlaceFromIntent(Intent intent) {
        intent.setExtrasClassLoader(Place.class.getClassLoader());
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static class IntentBuilder {
        private final List<Place.Field> fields;

        /** fields: the Place fields the result will carry; the overlay mode changes nothing here. */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.fields = fields;
        }

        public Intent build(Context context) {
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field field : fields) {
                names.add(field.name());
            }
            return new Intent(context, AutocompleteActivity.class)
                    .putStringArrayListExtra(EXTRA_FIELDS, names);
        }
    }
}
