/*
 * IntentBuilder ignores the mode and the place fields it is given, so the activity looks the same
 * in both modes, and the returned Place carries only a LatLng, whatever fields were asked for.
 */
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.LocationBias;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

/*
 * Stand-in for the Places SDK's Autocomplete (not served by Maven Central): builds the intent of the
 * stand-in AutocompleteActivity and reads the place it returns.
 */
public final class Autocomplete {

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0)));
    }

    public static class IntentBuilder {

        private final Intent intent = new Intent();

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        /** The Geocoder behind the stand-in searches everywhere, the bias area first. */
        public IntentBuilder setCountry(String country) {
            return this;
        }

        public IntentBuilder setInitialQuery(String query) {
            intent.putExtra("initial_query", query);
            return this;
        }

        public IntentBuilder setLocationBias(LocationBias bias) {
            if (bias instanceof RectangularBounds) {
                RectangularBounds bounds = (RectangularBounds) bias;
                intent.putExtra("bias", new double[] {bounds.getSouthwest().latitude, bounds.getSouthwest().longitude,
                        bounds.getNortheast().latitude, bounds.getNortheast().longitude});
            }
            return this;
        }

        public Intent build(Context context) {
            return new Intent(intent).setClass(context, AutocompleteActivity.class);
        }
    }
}
