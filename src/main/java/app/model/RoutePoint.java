/*
 * Timed location point with an event type; toLatLng always builds a new GeoPoint, since its double
 * coordinates cannot be null.
 */
package app.model;

import app.maps.model.GeoPoint;

import java.io.Serializable;

import pl.fenlalia.gjd.enums.EventType;

public class RoutePoint implements Serializable {

    public double latitude;
    public double longitude;
    public long startTime;
    public long endTime;
    public long duration;
    public EventType type;

    public Long id;

    public GeoPoint toLatLng() {
        return new GeoPoint(latitude, longitude);
    }

}
