package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Google Maps' Polyline (play-services-maps): a line of the in-memory map that
 * replaces Play services here (see LatLng); Shapes draws it.
 */
public final class Polyline {

    final Shapes shapes;
    List<LatLng> points;
    final float width;
    int color;
    float zIndex;

    Polyline(Shapes shapes, PolylineOptions options) {
        this.shapes = shapes;
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
    }

    /** A copy, as from Maps: changing it changes the line only through setPoints. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        shapes.changed();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        shapes.changed();
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        shapes.changed();
    }

    public void remove() {
        shapes.remove(this);
    }
}
