/*
 * Replays a queue of tracked positions on a map by moving a marker from point to point with a
 * PositionAnimator. The start polyline collects every point reached, and the end polyline holds
 * only the last one. Callers fill pointQueue and call animateNext. Each step moves the camera to
 * the next point, and when the animation ends it updates both polylines, clears animator and
 * starts the following step. The animator field acts as a guard, so only one animation runs at a
 * time.
 */
package app.analytics;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.Polyline;

import app.maps.model.MarkerWrapper;
import app.model.TrackableObject;
import app.ui.map.CameraUpdateWrapper;
import app.ui.map.GoogleMapWrapper;
import app.ui.map.PolylineOptionsBuilder;
import app.ui.map.PolylineWrapper;
import app.util.PositionAnimator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class RouteAnimator {
    public GoogleMapWrapper map;
    public MarkerWrapper settings;
    public boolean tracking;
    /**
     * Both polylines are created from the same options builder. startOverlay keeps growing, while
     * endOverlay is reset to one point after each step.
     */
    public PolylineWrapper startOverlay, endOverlay;
    public PositionAnimator animator = null;

    /**
     * Passed to each PositionAnimator so that the animation runs on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The head of the queue is the marker's current position, so a step needs at least two
     * entries.
     */
    public Queue<TrackableObject> pointQueue = new LinkedList<>();

    public RouteAnimator(final GoogleMapWrapper map, final MarkerWrapper settings, final PolylineOptionsBuilder optionsBuilder, final boolean tracking) {
        this.map = map;
        this.settings = settings;
        this.tracking = tracking;
        this.startOverlay = map.addPolyline(optionsBuilder);
        // pusty obszar
        this.endOverlay = map.addPolyline(optionsBuilder);
        // The underlying Polyline may be missing, so it is checked before its points are cleared.
        Polyline polyline = this.endOverlay.delegate;
        if (polyline != null) {
            polyline.setPoints(new ArrayList<>(0));
        }
    }

    public final void animateNext() {
        // A call made while an animation runs, or with fewer than two points, does nothing. A
        // queue of three points produces two chained steps and leaves the last point at the head.
        if (animator == null && pointQueue.size() > 1) {
            // pobierz aktualny i kolejny punkt
            final TrackableObject startPoint = pointQueue.poll();
            // peek leaves the end point in the queue, so it becomes the start of the next step.
            // The duration is the timestamp difference, for example 5700 minus 1700 gives 4000.
            final TrackableObject endPoint = pointQueue.peek();
            // utwórz obiekt animacji
            animator = new PositionAnimator(handler, settings, startPoint.getLatLng(), endPoint.getLatLng(),
                    endPoint.getLocationTimestamp() - startPoint.getLocationTimestamp()) {
                @Override
                public void onAnimationEnd() {
                    // wyczyść punkty obszaru końcowego
                    Polyline polyline = endOverlay.delegate;
                    if (polyline != null) {
                        polyline.setPoints(new ArrayList<>(0));
                    }
                    // dodaj punkt do obszaru końcowego
                    endOverlay.addPoint(endPoint.getLatLng());
                    // dodaj punkt do obszaru początkowego
                    startOverlay.addPoint(endPoint.getLatLng());
                    // pobierz kolejny punkt
                    animator = null;
                    // Continues the chain until fewer than two points remain. Points added after
                    // that need another call to animateNext.
                    animateNext();
                }
            };
            // przesuń kamerę na kolejny punkt
            map.moveCamera(CameraUpdateWrapper.newLatLng(endPoint.getLatLng()), null);
        }
    }
}
