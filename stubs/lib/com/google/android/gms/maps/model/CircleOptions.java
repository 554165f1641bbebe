package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Maps' CircleOptions (play-services-maps), part of the in-memory map that
 * replaces Play services here (see LatLng).
 */
public final class CircleOptions {

    /**
     * Maps' CircleOptions also offers z-index, clickability and stroke pattern, which this stub
     * lacks.
     */
    LatLng center;
    double radius;
    float strokeWidth = 10f;
    int strokeColor = 0xff000000;
    int fillColor;
    boolean visible = true;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
