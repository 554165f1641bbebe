package com.google.android.gms.maps;

/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps), part of the in-memory map that
 * replaces Play services here (see model/LatLng).
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
