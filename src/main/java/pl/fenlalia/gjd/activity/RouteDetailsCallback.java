/*
 * Applies one route-details response to the map screen and to the child being tracked. A finished
 * route clears the route name, re-describes the selected item's location by reverse geocoding and
 * announces the end. For the selected child with new waypoints, an ongoing route has them appended
 * to the stored route; the route line is extended or created, a finish marker is placed once and a
 * red danger segment is drawn, then danger notifications are updated and the camera is fitted.
 * Only that branch reposts onComplete after 15 seconds, so polling stops on finish, on an empty
 * batch or when another item is selected.
 */
package pl.fenlalia.gjd.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.maps.model.BoundsBuilder;
import app.maps.model.GeoPoint;
import app.maps.model.MarkerOptionsBuilder;
import app.ui.map.CameraUpdateWrapper;
import app.ui.map.PolylineWrapper;
import app.ui.map.PolylineOptionsBuilder;
import app.model.Route;
import app.model.RoutePoint;
import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.enums.EventType;
import pl.fenlalia.gjd.server.communication.frames.response.RouteGetDetailsResponse;
import pl.fenlalia.gjd_zwd.R;

public class RouteDetailsCallback extends ResultCallbackAdapter {
    public final RouteRefreshTask refreshTask;

    public final Runnable onComplete;

    public RouteDetailsCallback(RouteRefreshTask routeRefreshTask, Runnable onComplete) {
        this.refreshTask = routeRefreshTask;
        this.onComplete = onComplete;
    }

    @Override
    public void onSuccess(BaseBean bean) {
        final RouteGetDetailsResponse response = (RouteGetDetailsResponse) bean;
        if (RouteGetDetailsResponse.RouteStatus.ROUTE_FINISH.equals(response.routeStatus)) {
            refreshTask.child.getRouteInfo().name = null;
            refreshTask.child.setWasSharingRoute(true);

            // Geocoding uses the selected item's position and asks for at most one address. An
            // empty result or an IOException falls back to the default description, and the
            // exception is also recorded.
            Geocoder geocoder = new Geocoder(refreshTask.activity, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(
                        refreshTask.activity.selectedItem.getPosition().latitude, refreshTask.activity.selectedItem.getPosition().longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    refreshTask.activity.selectedItem.setLocationShortDescription(addresses.get(0).getAddressLine(0));
                } else {
                    refreshTask.activity.selectedItem.setLocationShortDescription(refreshTask.activity.getString(R.string.activity_main_map_default_location_description));
                }
            } catch (IOException e) {
                refreshTask.activity.selectedItem.setLocationShortDescription(refreshTask.activity.getString(R.string.activity_main_map_default_location_description));
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Redraws the child only if it is the current selection; the confirmation dialog is
            // shown in any case.
            if (refreshTask.child.equals(refreshTask.activity.selectedItem)) {
                refreshTask.activity.clearSelection();
                refreshTask.activity.showDevice(refreshTask.child);
            }
            PackageViewUtilsKt.showSimpleDialogWithFlag(refreshTask.activity,
                    null, refreshTask.activity.getString(R.string.bdr_route_finished_confirmed, refreshTask.child.getName()), false);
        } else {
            // With no new waypoints or a different selection nothing is updated, and onComplete is
            // not reposted.
            if (refreshTask.child.equals(refreshTask.activity.selectedItem) && !response.waypoints.isEmpty()) {
                refreshTask.activity.bottomSheetView.setVisibility(View.VISIBLE);
                // New waypoints are stored before drawing, so the stored list already holds the
                // whole route for the branches below.
                refreshTask.child.getRouteInfo().points.addAll(response.waypoints);
                refreshTask.child.getRouteInfo().latitude = response.latitude;
                refreshTask.child.getRouteInfo().longitude = response.longitude;
                PolylineWrapper liveTrackingTask = refreshTask.activity.liveTrackingTask;
                if (liveTrackingTask != null) {
                    // Extend the existing route line with the new waypoints
                    Polyline polyline = liveTrackingTask.delegate;
                    List<LatLng> linePoints;
                    // If the line has no delegate, nothing is extended.
                    if (polyline != null) {
                        linePoints = polyline.getPoints();
                    } else {
                        linePoints = null;
                    }
                    if (linePoints != null) {
                        for (RoutePoint waypoint : response.waypoints) {
                            linePoints.add(waypoint.toLatLng().toLatLng());
                        }
                    }
                    if (polyline != null && linePoints != null) {
                        polyline.setPoints(linePoints);
                    }
                } else {
                    // With no route line yet, a new one is built from every stored point, which
                    // already includes this batch, in the route colour and the accuracy-circle
                    // width.
                    List<GeoPoint> alreadyDrawnPoints = Route.toLocations(refreshTask.child.getRouteInfo().points);
                    List<GeoPoint> toDraw = Route.toLocations(response.waypoints);

                    alreadyDrawnPoints.addAll(toDraw);

                    PolylineOptionsBuilder routeOptions = PolylineOptionsBuilder.create();
                    routeOptions.addPoints(Route.toLocations(refreshTask.child.getRouteInfo().points).toArray(new GeoPoint[0]));
                    routeOptions.setColor(refreshTask.activity.routeColor);
                    routeOptions.setWidth(refreshTask.activity.accuracyCircleRadius);
                    refreshTask.activity.liveTrackingTask = refreshTask.activity.mapController.addPolyline(routeOptions);
                }
                // The check above guarantees at least one waypoint, so the last index is valid.
                RoutePoint lastRoute = response.waypoints.get(response.waypoints.size() - 1);
                refreshTask.activity.selectedItem.setLatLng(lastRoute.toLatLng());
                // The reference time and marker are set only while no route marker exists, so this
                // happens once per route marker.
                if (refreshTask.activity.routeMarker == null) {
                    refreshTask.activity.lastUpdateText.setReferenceTime(System.currentTimeMillis() + lastRoute.endTime);
                    MarkerOptionsBuilder markerOptions = MarkerOptionsBuilder.create();
                    Bitmap bitmap = BitmapFactory.decodeResource(refreshTask.activity.getResources(), R.drawable.marker_finish);
                    MarkerOptions options = markerOptions.options;
                    if (options != null) {
                        try {
                            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        } catch (Exception e) {
                            markerOptions.options = null;
                        }
                    }
                    // The marker sits at the route info's latitude and longitude, taken from this
                    // response.
                    markerOptions.setPosition(refreshTask.child.getRouteInfo().toLatLng());
                    refreshTask.activity.routeMarker = refreshTask.activity.mapController.addMarker(markerOptions);
                }
                // Shows the last waypoint's duration divided by 1000 through the kilometers
                // string, and its startTime formatted as hours and minutes.
                refreshTask.activity.distanceRemainedText.setText(refreshTask.activity.getString(R.string.kilometers, lastRoute.duration / 1000.f));
                refreshTask.activity.endTimeText.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(lastRoute.startTime));

                for (RoutePoint routePoint : response.waypoints) {
                    if (RouteGetDetailsResponse.TravelerStatus.DANGER.equals(response.travelerStatus)) {
                        if (!refreshTask.child.getRouteInfo().points.isEmpty()) {
                            // Picks the stored point just before this batch. With 5 stored points
                            // and 3 new ones the list holds 8, and 8 - 3 - 1 = 4 is the last old
                            // point; Math.max keeps the index at 0 when the batch is the whole
                            // list.
                            GeoPoint routeInfoPoint = refreshTask.child.getRouteInfo().points.get(Math.max(0, refreshTask.child.getRouteInfo().points.size() - response.waypoints.size() - 1)).toLatLng();
                            // The first danger waypoint creates a red segment starting at that
                            // point; later ones, in this or later batches, are appended to it.
                            if (refreshTask.activity.configurationTask == null) {
                                PolylineOptionsBuilder dangerOptions = PolylineOptionsBuilder.create();
                                dangerOptions.setColor(refreshTask.activity.getResources().getColor(R.color.red));
                                dangerOptions.setWidth(refreshTask.activity.accuracyCircleRadius);
                                dangerOptions.addPoints(routeInfoPoint);
                                dangerOptions.addPoints(routePoint.toLatLng());
                                refreshTask.activity.configurationTask = refreshTask.activity.mapController.addPolyline(dangerOptions);

                                // Draw the danger line just above the route line
                                PolylineWrapper dangerLine = refreshTask.activity.configurationTask;
                                // Reads liveTrackingTask, which the code above assigned if it was
                                // null.
                                Polyline routePolyline = refreshTask.activity.liveTrackingTask.delegate;
                                float routeZIndex;
                                if (routePolyline != null) {
                                    routeZIndex = routePolyline.getZIndex();
                                } else {
                                    routeZIndex = 0.0F;
                                }
                                // With no route delegate the base is 0, giving 0.01.
                                float dangerZIndex = routeZIndex + 0.01F;
                                Polyline dangerPolyline = dangerLine.delegate;
                                if (dangerPolyline != null) {
                                    dangerPolyline.setZIndex(dangerZIndex);
                                }
                            } else {
                                refreshTask.activity.configurationTask.addPoint(routePoint.toLatLng());
                            }
                        }
                    }
                    // While in danger, each waypoint with a type raises a notification. Once the
                    // status is no longer DANGER, a child flagged as in danger gets one safe
                    // notification and the flag is cleared, so it is not repeated.
                    if (RouteGetDetailsResponse.TravelerStatus.DANGER.equals(response.travelerStatus)) {
                        refreshTask.child.setInDanger(true);
                        if (routePoint.type != null) {
                            MainMapActivity.showDangerNotification(refreshTask.activity, refreshTask.activity, refreshTask.child, routePoint.type);
                        }
                    } else {
                        if (refreshTask.child.isInDanger()) {
                            MainMapActivity.showDangerNotification(refreshTask.activity, refreshTask.activity, refreshTask.child, EventType.I_AM_SAFE_INFO);
                            refreshTask.child.setInDanger(false);
                        }
                    }
                }
                // The child's position and timestamp take the last waypoint and the current time
                // before the activity is told of the update.
                refreshTask.child.setLatLng(lastRoute.toLatLng());
                refreshTask.child.setLocationTimestamp(System.currentTimeMillis());
                refreshTask.activity.onItemUpdated(refreshTask.child);

                // The camera spans the route's first stored point and the route info location, and
                // moves only when the map controller is ready. Null points are skipped, no bounds
                // means no camera move, and a padding of 0 leaves no margin.
                List<GeoPoint> points = new ArrayList<>();
                points.add(refreshTask.child.getRouteInfo().points.get(0).toLatLng());
                points.add(refreshTask.child.getRouteInfo().toLatLng());
                if (refreshTask.activity.mapController.isReady()) {
                    BoundsBuilder boundsBuilder = null;
                    for (GeoPoint location : points) {
                        if (location != null) {
                            if (boundsBuilder == null) {
                                boundsBuilder = new BoundsBuilder(location, location);
                            } else {
                                boundsBuilder.include(location);
                            }
                        }
                    }

                    if (boundsBuilder != null) {
                        int padding = 0;

                        refreshTask.activity.animateCamera(CameraUpdateWrapper.newLatLngBounds(boundsBuilder, padding), null);
                    }
                }

                // Reposts the task given as onComplete after 15000 ms on the UI handler;
                // RouteRefreshTask passes itself here.
                refreshTask.activity.uiHandler.postDelayed(onComplete, 15000);
            }
        }
    }
}
