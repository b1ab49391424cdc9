// Stand-in for Google Places' com.google.android.libraries.places.widget.AutocompleteActivity (not served by any
// registry): a search box over the local gazetteer; the tapped entry is returned as the picked place.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.libraries.places.Gazetteer;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    private final List<Place> shown = new ArrayList<>();
    private List<Place> places;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            places = Gazetteer.load();
        } catch (Exception e) {
            setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS, e.getMessage()));
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(this);
        search.setHint("Cerca indirizzo");
        search.setSingleLine(true);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        layout.addView(search, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Place place = shown.get(position);
                // Every field is returned, whatever the IntentBuilder asked for.
                setResult(RESULT_OK, new Intent()
                        .putExtra(Autocomplete.EXTRA_ID, place.getId())
                        .putExtra(Autocomplete.EXTRA_NAME, place.getName())
                        .putExtra(Autocomplete.EXTRA_ADDRESS, place.getAddress())
                        .putExtra(Autocomplete.EXTRA_LAT, place.getLatLng().latitude)
                        .putExtra(Autocomplete.EXTRA_LNG, place.getLatLng().longitude));
                finish();
            }
        });
        filter("");
    }

    /**
     * Unlike the SDK picker, which asks Google's servers for predictions, this lists the gazetteer
     * entries whose name or address contains the trimmed, lower-cased query, showing only their
     * addresses; an empty query lists every entry.
     */
    private void filter(String text) {
        String query = text.trim().toLowerCase(Locale.ITALY);
        shown.clear();
        adapter.clear();
        for (Place place : places) {
            if (place.getName().toLowerCase(Locale.ITALY).contains(query)
                    || place.getAddress().toLowerCase(Locale.ITALY).contains(query)) {
                shown.add(place);
                adapter.add(place.getAddress());
            }
        }
    }
}
