package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/*
 * Stand-in for the Places SDK's Place (not served by Maven Central; see api/Places): the place that
 * the stand-in autocomplete returns.
 */
public final class Place {

    public enum Field {
        LAT_LNG
    }

    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
