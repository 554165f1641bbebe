/*
 * Data holder for a route's details: nullable boxed coordinates, route and traveler status enums,
 * and the list of waypoints.
 */
package pl.fenlalia.gjd.server.communication.frames.response;

import java.util.List;

import app.model.RoutePoint;
import app.model2.BaseBean;

public class RouteGetDetailsResponse extends BaseBean {
   public Double latitude;
   public Double longitude;
   public RouteStatus routeStatus;
   public TravelerStatus travelerStatus;
   public List<RoutePoint> waypoints;

   public enum RouteStatus {ROUTE_FINISH, ROUTE_CORRUPTED, ROUTE_STARTED}

   public enum TravelerStatus {OK, DANGER}
}
