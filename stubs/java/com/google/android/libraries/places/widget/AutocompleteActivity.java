/*
 * Stand-in for com.google.android.libraries.places.widget.AutocompleteActivity (Places SDK for
 * Android): the real SDK needs a Google API key and network, which no machine here has. A text box
 * and a list of the matching places of the stand-in's place list (StandInPlaceList); tapping one
 * returns it (RESULT_OK, read with Autocomplete.getPlaceFromIntent); Back returns RESULT_CANCELED.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.location.places.StandInPlaceList;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;

/** The autocomplete screen started by Autocomplete.IntentBuilder. */
public class AutocompleteActivity extends Activity {
    private final List<StandInPlaceList.Entry> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        EditText query = new EditText(this);
        query.setHint("Search");
        query.setSingleLine(true);
        query.setInputType(InputType.TYPE_CLASS_TEXT);
        root.addView(query, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> choose(shown.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                show(s.toString());
            }
        });

        setContentView(root);
        query.requestFocus();
    }

    private void show(String text) {
        shown.clear();
        // Matches come from the local StandInPlaceList, not from predictions that the real
        // activity fetches from the Places API over the network as the user types.
        shown.addAll(StandInPlaceList.match(text, null));
        adapter.clear();
        for (StandInPlaceList.Entry entry : shown) {
            adapter.add(entry.name + ", " + entry.address);
        }
        adapter.notifyDataSetChanged();
    }

    /** Returns the place with only the fields the intent asked for. */
    private void choose(StandInPlaceList.Entry entry) {
        ArrayList<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        Place.Builder builder = Place.builder();
        if (fields != null) {
            if (fields.contains(Place.Field.ID.name())) builder.setId(entry.id);
            if (fields.contains(Place.Field.NAME.name())) builder.setName(entry.name);
            if (fields.contains(Place.Field.ADDRESS.name())) builder.setAddress(entry.address);
            if (fields.contains(Place.Field.LAT_LNG.name())) builder.setLatLng(entry.latLng);
        }
        // This stub never returns AutocompleteActivity.RESULT_ERROR, which the real activity
        // returns, with a Status, when a lookup fails.
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, builder.build()));
        finish();
    }
}
