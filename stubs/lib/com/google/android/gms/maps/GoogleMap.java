package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Shapes;

/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps). Play services cannot draw a map here and
 * the real MapView refuses to start, so this map keeps its markers, circles, polylines and camera in
 * memory, answers from them, moves the camera at once (the listeners hear of it as Maps tells them)
 * and fires the click listeners it is given when its MapView is tapped.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final MapView view;
    final Shapes shapes;
    final UiSettings uiSettings = new UiSettings();
    final Handler handler = new Handler(Looper.getMainLooper());
    final int[] padding = new int[4];
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    int mapType = MAP_TYPE_NORMAL;
    boolean trafficEnabled;
    boolean myLocationEnabled;
    OnCameraMoveStartedListener cameraMoveStartedListener;
    OnCameraIdleListener cameraIdleListener;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;

    GoogleMap(MapView view) {
        this.view = view;
        this.shapes = new Shapes(view);
    }

    public Marker addMarker(MarkerOptions options) {
        return shapes.add(options);
    }

    public Circle addCircle(CircleOptions options) {
        return shapes.add(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return shapes.add(options);
    }

    public void clear() {
        shapes.clear();
    }

    /** Read accessor of the stand-in (not in the Maps API), for tests: the markers, circles and polylines. */
    public java.util.List<Object> getShapes() {
        return shapes.items;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), padding, view.getResources().getDisplayMetrics().density);
    }

    public void moveCamera(CameraUpdate update) {
        move(update, null, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void animateCamera(CameraUpdate update) {
        move(update, null, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /**
     * The camera jumps at once, as with moveCamera, where Maps animates over time; so onCancel is
     * never called here, while Maps calls it when another move or stopAnimation interrupts a
     * running animation.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        move(update, callback, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /** Moves end as they start, so there is never an animation to stop. */
    public void stopAnimation() {
    }

    public void setMapType(int type) {
        mapType = type;
        // Only the MapView's background colour follows the type here; Maps switches the tiles, to
        // satellite imagery for hybrid.
        view.invalidate();
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    /**
     * Only a flag is kept and no location dot is drawn; unlike Maps, which throws
     * SecurityException without location permission, no permission is checked, and
     * setTrafficEnabled likewise draws no traffic.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        view.requestLayout();
        view.invalidate();
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        shapes.infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        shapes.infoWindowAdapter = adapter;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        // The callback runs once the view has been laid out with a size, not, as in Maps, once the
        // tiles have rendered.
        view.whenLoaded(callback);
    }

    /** The camera changes now; the callback and the idle listener hear of the end afterwards. */
    void move(CameraUpdate update, CancelableCallback callback, int reason) {
        camera = update.move.apply(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
        if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(reason);
        view.requestLayout();
        view.invalidate();
        handler.post(() -> {
            if (callback != null) callback.onFinish();
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    /** A tap: a marker's click listener (by default the marker opens its window and is centred), else the map's. */
    void tap(float x, float y) {
        Marker marker = shapes.markerAt(getProjection(), x, y);
        if (marker != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
                move(CameraUpdateFactory.newLatLng(marker.getPosition()), null, OnCameraMoveStartedListener.REASON_API_ANIMATION);
            }
        } else {
            shapes.showInfoWindow(null);
            if (mapClickListener != null) mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    /** A drag by (dx, dy) pixels moves the map with the finger. */
    void drag(float dx, float dy, boolean first) {
        if (!uiSettings.scrollGesturesEnabled) return;
        Projection projection = getProjection();
        Point center = projection.toScreenLocation(camera.target);
        camera = new CameraPosition(projection.fromScreenLocation(new Point(Math.round(center.x - dx), Math.round(center.y - dy))), camera.zoom, camera.tilt, camera.bearing);
        if (first && cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        view.requestLayout();
        view.invalidate();
    }

    void dragEnded() {
        if (uiSettings.scrollGesturesEnabled && cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }
}
