/*
 * Holds its state in package fields that Shapes reads directly when it draws and hit-tests, and
 * each setter only stores the value and asks Shapes to lay out and redraw the view, where the Maps
 * Marker passes every call on to Play services.
 */
package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Maps' Marker (play-services-maps): a marker of the in-memory map that
 * replaces Play services here (see LatLng); Shapes draws it.
 */
public final class Marker {

    final Shapes shapes;
    LatLng position;
    BitmapDescriptor icon;
    boolean visible;
    float anchorU = 0.5f;
    float anchorV = 1f;
    float infoWindowAnchorU;
    float infoWindowAnchorV;
    float rotation;
    float alpha = 1f;
    float zIndex;

    Marker(Shapes shapes, MarkerOptions options) {
        this.shapes = shapes;
        position = options.position;
        icon = options.icon;
        visible = options.visible;
        infoWindowAnchorU = options.infoWindowAnchorU;
        infoWindowAnchorV = options.infoWindowAnchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        shapes.changed();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        shapes.changed();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) hideInfoWindow();
        shapes.changed();
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        shapes.changed();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        shapes.changed();
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        shapes.changed();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        shapes.changed();
    }

    public void showInfoWindow() {
        shapes.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) shapes.showInfoWindow(null);
    }

    public boolean isInfoWindowShown() {
        return shapes.infoWindowMarker == this;
    }

    public void remove() {
        shapes.remove(this);
    }
}
