package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Google Maps' MapView (play-services-maps). The real view needs Play services, which
 * cannot run here, and refuses to start; this one hands its in-memory GoogleMap to getMapAsync,
 * draws the map's markers, circles and polylines on a plain background (no tiles), keeps the camera
 * across onSaveInstanceState, and turns taps and drags into the map's clicks and camera moves.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final List<GoogleMap.OnMapLoadedCallback> loadedCallbacks = new ArrayList<>();
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
        Bundle state = savedInstanceState != null ? savedInstanceState.getBundle("MapView") : null;
        if (state != null) {
            map.camera = new CameraPosition(new LatLng(state.getDouble("latitude"), state.getDouble("longitude")), state.getFloat("zoom"), 0, 0);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        Bundle state = new Bundle();
        state.putDouble("latitude", map.camera.target.latitude);
        state.putDouble("longitude", map.camera.target.longitude);
        state.putFloat("zoom", map.camera.zoom);
        outState.putBundle("MapView", state);
    }

    /** The map is ready at once; like Maps, it is handed over on the main thread afterwards. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    // The stand-in map has nothing to start, stop or free.
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** The map counts as loaded once it has been laid out with a size. */
    void whenLoaded(GoogleMap.OnMapLoadedCallback callback) {
        loadedCallbacks.add(callback);
        if (getWidth() > 0 && getHeight() > 0) post(this::mapLoaded);
    }

    private void mapLoaded() {
        List<GoogleMap.OnMapLoadedCallback> callbacks = new ArrayList<>(loadedCallbacks);
        loadedCallbacks.clear();
        for (GoogleMap.OnMapLoadedCallback callback : callbacks) callback.onMapLoaded();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.shapes.layoutInfoWindow(map.getProjection());
        if (getWidth() > 0 && getHeight() > 0 && !loadedCallbacks.isEmpty()) post(this::mapLoaded);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_HYBRID ? 0xff3b4a3a : 0xffe8e4d8);
        map.shapes.draw(canvas, map.getProjection());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                boolean first = !dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop;
                if (first) dragging = true;
                if (dragging) map.drag(event.getX() - lastX, event.getY() - lastY, first);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) map.dragEnded(); else map.tap(event.getX(), event.getY());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
