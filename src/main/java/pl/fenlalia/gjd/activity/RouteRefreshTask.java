/*
 * Polls route details for a child: each run asks for waypoints after the last stored one, or for
 * the whole route by name when none are stored. It passes itself as the callback's completion
 * task, so RouteDetailsCallback reposts it every 15 seconds while the route keeps updating.
 */
package pl.fenlalia.gjd.activity;

import app.model.RoutePoint;
import app.request.RouteDetailsRequest;

import java.util.List;

import pl.fenlalia.gjd.beans.Child;

public class RouteRefreshTask implements Runnable {

    public final MainMapActivity activity;
    public final Child initialChild;
    public Child child;

    public RouteRefreshTask(MainMapActivity activity, Child child) {
        this.activity = activity;
        this.initialChild = child;
        this.child = initialChild;
    }

    @Override
    public void run() {
        List<RoutePoint> waypoints = child.getRouteInfo().points;
        RouteDetailsRequest getDetails = waypoints.isEmpty() ?
                new RouteDetailsRequest(child.getRouteInfo().name)
                : new RouteDetailsRequest(child.getRouteInfo().name, waypoints.get(waypoints.size() - 1).id);
        activity.executeRequestWithOptions(
                getDetails,
                new RouteDetailsCallback(this, this),
                activity.liveTrackingTask == null);
    }
}
