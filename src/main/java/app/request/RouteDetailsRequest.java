/*
 * Fetches a route's details by route id and an optional timestamp; the timestamp stays null when
 * the one-argument constructor is used. parseResponse skips a four-field header, reads the current
 * position, maps the route and traveler status tokens onto enums, then reads a counted list of
 * waypoints, each with its own event type. Everything is gathered in a RouteGetDetailsResponse.
 */
package app.request;

import java.util.ArrayList;

import app.model.RoutePoint;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd.enums.EventType;
import pl.fenlalia.gjd.server.communication.frames.response.RouteGetDetailsResponse;
import pl.fenlalia.gjd_zwd.R;

public class RouteDetailsRequest extends Request2 {

    public String routeId;
    public Long timestamp;

    public RouteDetailsRequest(String routeId) {
        this.routeId = routeId;
    }

    @Override
    public String toMessage()
    {
        return buildMessage(routeId, timestamp);
    }

    @Override
    public BaseBean parseResponse(ParamReader param) {
        RouteGetDetailsResponse response = new RouteGetDetailsResponse();

        // The first four reply fields are discarded, so latitude is the fifth field.
        param.skip();
        param.skip();
        param.skip();
        param.skip();
        response.latitude = param.nextDouble();
        response.longitude = param.nextDouble();

        // Status tokens are compared as exact strings; a token matching none of the three branches
        // leaves routeStatus at whatever default RouteGetDetailsResponse gives it.
        String routeStatus = param.nextToken();
        if ("ROUTE_FINISH".equals(routeStatus)) {
            response.routeStatus = (RouteGetDetailsResponse.RouteStatus.ROUTE_FINISH);
        }else if("ROUTE_CORRUPTED".equals(routeStatus)){
            response.routeStatus = (RouteGetDetailsResponse.RouteStatus.ROUTE_CORRUPTED);
        }else if("ROUTE_STARTED".equals(routeStatus)){
            response.routeStatus = (RouteGetDetailsResponse.RouteStatus.ROUTE_STARTED);
        }

        // Only OK and DANGER set travelerStatus; any other token leaves it unassigned.
        String travelerStatus = param.nextToken();
        if ("OK".equals(travelerStatus)) {
            response.travelerStatus = (RouteGetDetailsResponse.TravelerStatus.OK);
        }else if("DANGER".equals(travelerStatus)){
            response.travelerStatus = (RouteGetDetailsResponse.TravelerStatus.DANGER);
        }
        // One field between the traveler status and the waypoint count is discarded.
        param.skip();
        int count = param.nextInteger();
        response.waypoints = new ArrayList<RoutePoint>(count);

        RoutePoint r;
        // Each waypoint takes ten fields: id, latitude, longitude, one skipped field, start, end,
        // duration, another skipped field, then the event type token.
        for(int i = 0; i < count; i++)
        {
            r = new RoutePoint();
            r.id = param.nextLong();
            r.latitude = param.nextDouble();
            r.longitude = param.nextDouble();
            param.skip();
            r.startTime = param.nextLong();
            r.endTime = param.nextLong();
            r.duration = param.nextLong();
            param.skip();

            // An unrecognized event type leaves r.type unassigned, but the point is still added,
            // so the waypoint list always holds count entries.
            String eventType = param.nextToken();
            if ("ACTIVITY_RUNNING_INFO".equals(eventType)) {
                r.type = (EventType.ACTIVITY_RUNNING_INFO);
            }else if("DISCONNECTED_HEADPHONES_INFO".equals(eventType)){
                r.type = (EventType.DISCONNECTED_HEADPHONES_INFO);
            }else if("HELP_REQUEST_INFO".equals(eventType)){
                r.type = (EventType.HELP_REQUEST_INFO);
            }else if("I_AM_SAFE_INFO".equals(eventType)){
                r.type = (EventType.I_AM_SAFE_INFO);
            }else if("PHONE_FALLEN_INFO".equals(eventType)){
                r.type = (EventType.PHONE_FALLEN_INFO);
            }else if("TIME_EXCEEDED_INFO".equals(eventType)){
                r.type = (EventType.TIME_EXCEEDED_INFO);
            }
            response.waypoints.add(r);
        }

        return response;
    }

    public RouteDetailsRequest(String routeId, Long timestamp) {
        this.routeId = routeId;
        this.timestamp = timestamp;
    }

    @Override
    public String getCommand() {
        return "GJD_rd";
    }

    @Override
    public int getDialogMessageRes()
    {
        return R.string.dialog_connectingWithServer_gettingRoute;
    }
}
