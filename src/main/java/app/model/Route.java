/*
 * Named route with an id, an enabled flag, optional coordinates and its RoutePoints, with helpers
 * that turn points and coordinates into GeoPoint values.
 */
package app.model;

import app.maps.model.GeoPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Route implements Serializable {
    public long id;
    public String name;
    public Double latitude;
    public Double longitude;
    public List<RoutePoint> points = new ArrayList<>();
    public Boolean enabled;

    public Route(long id, String name, Boolean enabled) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * Maps each point to a GeoPoint, keeping the same order, into a list presized to
     * points.size().
     */
    public static List<GeoPoint> toLocations(List<RoutePoint> points) {
        final List<GeoPoint> result = new ArrayList<>(points.size());
        for (RoutePoint point : points) {
            result.add(point.toLatLng());
        }
        return result;
    }

    /**
     * Returns null unless both latitude and longitude are set.
     */
    public GeoPoint toLatLng() {
        return latitude != null && longitude != null ? new GeoPoint(latitude, longitude) : null;
    }

}
