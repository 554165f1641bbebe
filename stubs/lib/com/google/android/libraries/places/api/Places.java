package com.google.android.libraries.places.api;

import android.content.Context;

/*
 * Stand-in for the Places SDK's Places (com.google.android.libraries.places:places): Maven Central
 * does not serve the SDK, and its search runs on Google's servers. The stand-in autocomplete (see
 * widget/AutocompleteActivity) looks places up with the platform's Geocoder instead.
 */
public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }
}
