// Stand-in for Google Places' autocomplete screen (com.google.android.gms.location.places.ui), which
// no registry serves: a search field and the places the app's server finds for it (see
// Places.fetch). Picking one finishes with RESULT_OK and the place (PlaceAutocomplete.getPlace);
// a failed search finishes with PlaceAutocomplete.RESULT_ERROR (PlaceAutocomplete.getStatus).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;

import java.net.URLEncoder;
import java.util.List;

/**
 * Searches only when the keyboard's search action fires and lists the answers, replacing the list
 * on each search. Google's widget instead suggests places while the user types. A failed search
 * ends the screen with RESULT_ERROR rather than letting the user try again.
 */
public class PlaceAutocompleteActivity extends Activity {

    private ArrayAdapter<Place> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        EditText query = new EditText(this);
        query.setHint("Search");
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(v.getText().toString());
                return true;
            }
        });
        layout.addView(query);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Place place = adapter.getItem(position);
                setResult(RESULT_OK, new Intent()
                        .putExtra(PlaceAutocomplete.EXTRA_NAME, place.getName().toString())
                        .putExtra(PlaceAutocomplete.EXTRA_LAT, place.getLatLng().latitude)
                        .putExtra(PlaceAutocomplete.EXTRA_LNG, place.getLatLng().longitude));
                finish();
            }
        });
        layout.addView(list);
        setContentView(layout);
    }

    /** Reads the places off the main thread and shows them in the list. */
    private void search(final String query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Place> found = Places.fetch("search?query=" + URLEncoder.encode(query, "UTF-8"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.clear();
                            adapter.addAll(found);
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResult(PlaceAutocomplete.RESULT_ERROR,
                                    new Intent().putExtra(PlaceAutocomplete.EXTRA_STATUS, e.toString()));
                            finish();
                        }
                    });
                }
            }
        }).start();
    }
}
