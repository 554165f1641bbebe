package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Maps' Circle (play-services-maps): a circle of the in-memory map that
 * replaces Play services here (see LatLng); Shapes draws it.
 */
public final class Circle {

    final Shapes shapes;
    LatLng center;
    double radius;
    /**
     * Only centre, radius and visibility change here; Maps' Circle also sets stroke width,
     * colours, z-index and tag.
     */
    final float strokeWidth;
    final int strokeColor;
    final int fillColor;
    boolean visible;

    Circle(Shapes shapes, CircleOptions options) {
        this.shapes = shapes;
        center = options.center;
        radius = options.radius;
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        visible = options.visible;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        shapes.changed();
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        shapes.changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        shapes.changed();
    }

    public void remove() {
        shapes.remove(this);
    }
}
