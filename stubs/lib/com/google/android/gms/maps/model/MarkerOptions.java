package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Maps' MarkerOptions (play-services-maps), part of the in-memory map that
 * replaces Play services here (see LatLng).
 */
public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    boolean visible = true;
    float infoWindowAnchorU = 0.5f;
    float infoWindowAnchorV = 0f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions infoWindowAnchor(float u, float v) {
        this.infoWindowAnchorU = u;
        this.infoWindowAnchorV = v;
        return this;
    }
}
