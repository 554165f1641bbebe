package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.IOException;
import java.util.List;

/*
 * Stand-in for the Places SDK's AutocompleteActivity (not served by Maven Central; the real one asks
 * Google's servers). A search field, opened with the initial query; on the search key the text is
 * looked up with the platform's Geocoder, in the bias area first, and the first place found is
 * returned with RESULT_OK. Nothing found leaves the field marked; back cancels.
 */
public class AutocompleteActivity extends Activity {

    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query = new EditText(this);
        query.setSingleLine();
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setText(getIntent().getStringExtra("initial_query"));
        query.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString());
            return true;
        });
        setContentView(query);
    }

    private void search(String text) {
        double[] bias = getIntent().getDoubleArrayExtra("bias");
        Geocoder geocoder = new Geocoder(this);
        List<Address> found;
        try {
            found = bias != null ? geocoder.getFromLocationName(text, 1, bias[0], bias[1], bias[2], bias[3]) : null;
            if (found == null || found.isEmpty()) found = geocoder.getFromLocationName(text, 1);
        } catch (IOException | IllegalArgumentException e) {
            found = null;
        }
        if (found == null || found.isEmpty()) {
            query.setError(text);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("latitude", found.get(0).getLatitude()).putExtra("longitude", found.get(0).getLongitude()));
        finish();
    }
}
