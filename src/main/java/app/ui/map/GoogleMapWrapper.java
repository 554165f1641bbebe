/*
 * Adapts a MapView and its GoogleMap to app types: initMap finds or inflates the MapView, runs its
 * create, start and resume steps and requests the map, and the ready callback stores googleMap
 * before notifying the caller. Other methods forward to googleMap, converting between Google types
 * and wrappers such as MarkerWrapper and GeoPoint, while the on-methods forward host lifecycle
 * events to mapView. Listeners and overlays requested before the map is ready are dropped, not
 * queued.
 */
package app.ui.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import app.maps.model.GeoPoint;
import app.maps.model.MarkerOptionsBuilder;
import app.maps.model.MarkerWrapper;

import app.util.PlayServicesChecker;

import pl.fenlalia.gjd_zwd.R;

/**
 * Wraps a MapView and its map. Map calls do nothing, or return null, until initMap's ready
 * callback has stored googleMap.
 */
public class GoogleMapWrapper {

    /**
     * Wraps the raw marker so listeners only see MarkerWrapper; a new wrapper is made per event,
     * so two events for one marker give distinct wrapper objects.
     */
    public static void dispatchLocation(final MarkerSelectionListener listener, Marker marker) {
        listener.onMarkerSelected(new MarkerWrapper(marker));
    }

    /**
     * The filter's answer becomes the map's click result: true consumes the click, false lets the
     * map run its default behaviour of centering on the marker and opening its info window.
     */
    public static boolean dispatchMarkerClick(final MarkerFilter filter, Marker marker) {
        return filter.accept(new MarkerWrapper(marker));
    }

    public MapView mapView;
    /**
     * Null until the getMapAsync callback runs; every map method checks it first.
     */
    public GoogleMap googleMap;


    public void setOnInfoWindowClickListener(final MarkerSelectionListener listener) {
        if (googleMap != null) {
            // The map holds one listener of this kind, so a later call replaces the earlier one
            // rather than adding a second.
            GoogleMap.OnInfoWindowClickListener callback = m -> dispatchLocation(listener, m);
            googleMap.setOnInfoWindowClickListener(callback);
        }
    }

    public void setOnMapClickListener(final LatLngListener listener) {
        if (googleMap != null) {
            // Each tap position is converted from LatLng to GeoPoint before reaching the listener.
            GoogleMap.OnMapClickListener callback = p -> listener.onLocation(GeoPoint.fromLatLng(p));
            googleMap.setOnMapClickListener(callback);
        }
    }

    public void setOnMarkerClickListener(final MarkerFilter filter) {
        if (googleMap != null) {
            GoogleMap.OnMarkerClickListener callback = m -> dispatchMarkerClick(filter, m);
            googleMap.setOnMarkerClickListener(callback);
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        if (googleMap != null) {
            googleMap.setPadding(left, top, right, bottom);
        }
    }

    /**
     * Adds a circle from builder.options and wraps it; addCircle forwards here. Returns null
     * before the map is ready, so callers must check the result.
     */
    public CircleWrapper addMarker(final CircleOptionsBuilder builder) {
        if (googleMap != null) {
            Circle circle;
            circle = googleMap.addCircle(builder.options);
            return new CircleWrapper(circle);
        }
        return null;
    }

    public CircleWrapper addCircle(final CircleOptionsBuilder builder) {
        return addMarker(builder);
    }

    /**
     * Forwards to addTileOverlay, which adds a marker from builder.options.
     */
    public MarkerWrapper addMarker(final MarkerOptionsBuilder builder) {
        return addTileOverlay(builder);
    }

    public MarkerWrapper addTileOverlay(final MarkerOptionsBuilder builder) {
        if (googleMap != null) {
            Marker marker;
            marker = googleMap.addMarker(builder.options);
            return new MarkerWrapper(marker);
        }
        return null;
    }

    public PolylineWrapper addPolyline(final PolylineOptionsBuilder builder) {
        if (googleMap != null) {
            Polyline polyline;
            polyline = googleMap.addPolyline(builder.options);
            return new PolylineWrapper(polyline);
        }

        return null;
    }

    /**
     * With a listener the change is animated and the listener hears when it finishes or is
     * cancelled; with null the camera jumps at once and no callback runs.
     */
    public void moveCamera(final CameraUpdateWrapper cameraUpdate, final MapReadyListener listener) {
        if (googleMap != null) {
            if (listener != null) {
                googleMap.animateCamera(cameraUpdate.cameraUpdate, listener);
            } else {
                googleMap.moveCamera(cameraUpdate.cameraUpdate);
            }
        }
    }

    public void clear() {
        if (googleMap != null) {
            googleMap.clear();
        }
    }

    /**
     * Each call gives a fresh wrapper around the camera as it is at that moment, or null before
     * the map is ready.
     */
    public CameraPositionWrapper getCameraPosition() {
        if (googleMap != null) {
            CameraPosition position;
            position = googleMap.getCameraPosition();
            return new CameraPositionWrapper(position);
        }
        return null;
    }

    public UiSettingsWrapper getUiSettings() {
        if (googleMap != null) {
            // the map caches its UI settings after the first lookup
            return new UiSettingsWrapper(googleMap.getUiSettings());
        }
        return null;
    }

    /**
     * Calling this again with the same viewGroup reuses the inflated MapView, skips onCreate,
     * repeats onStart and onResume and requests the map again, so the caller's callback runs once
     * per call.
     */
    public void initMap(ViewGroup viewGroup, final MapReadyCallback callback) {
        // Fails with IllegalStateException before anything is inflated when Play services are
        // unavailable.
        if (!PlayServicesChecker.isGmsAvailable(viewGroup.getContext())) {
            viewGroup.getContext();
            throw new IllegalStateException("Neither GMS nor HMS available");
        }

        // Inflating only when the id is absent keeps one MapView per container across repeated
        // calls.
        if (viewGroup.findViewById(R.id.google_map_view) == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            inflater.inflate(R.layout.google_map, viewGroup, true);
        }

        MapView mapView = (MapView) viewGroup.findViewById(R.id.google_map_view);
        if (mapView == null) {
            throw new IllegalStateException("Google MapView must not be null");
        }

        // A caller that already set this MapView here has created it with its saved state.
        boolean alreadyCreated = this.mapView == mapView;
        this.mapView = mapView;

        if (!alreadyCreated) {
            // A null bundle means no saved map state is restored for a newly created view.
            mapView.onCreate(null);
        }
        // start and resume the map right away
        mapView.onStart();
        mapView.onResume();
        // googleMap is stored before the caller is notified, so wrapper methods called from
        // onMapReady already reach the map.
        OnMapReadyCallback readyCallback = map -> {
            this.googleMap = map;
            callback.onMapReady();
        };
        mapView.getMapAsync(readyCallback);
    }

    public void loadMap(ViewGroup viewGroup, final MapReadyCallback callback) {
        initMap(viewGroup, callback);
    }

    public boolean isReady() {
        return googleMap != null;
    }

    public void animateCamera(CameraUpdateWrapper cameraUpdate) {
        if (googleMap != null) {
            googleMap.animateCamera(cameraUpdate.cameraUpdate);
        }
    }

    /**
     * These lifecycle calls do nothing until initMap has set mapView.
     */
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    public void onSaveInstanceState(Bundle globalLocalizableMapState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(globalLocalizableMapState);
        }
    }

    public void onStart() {
        if (mapView != null) {
            mapView.onStart();
        }
    }

    public void onStop() {
        if (mapView != null) {
            mapView.onStop();
        }
    }

    /**
     * Installs an info window adapter that wraps each marker and asks listener for the whole
     * window first; when that returns null the map asks for the contents only.
     */
    public void setOnMapLoadedListener(final PlaceInfoAdapter listener) {
        if (googleMap != null) {
            GoogleMap.InfoWindowAdapter adapter = new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return listener.getInfoWindow(new MarkerWrapper(marker));
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return listener.getInfoContents(new MarkerWrapper(marker));
                }
            };
            googleMap.setInfoWindowAdapter(adapter);
        }
    }

    /**
     * Takes GoogleMap's MAP_TYPE constants and passes the value through unchecked.
     */
    public void setMapType(int googleMapType) {
        if (googleMap != null) {
            googleMap.setMapType(googleMapType);
        }
    }

    /**
     * The location permission must already be granted; otherwise the map throws SecurityException
     * when the layer is enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(enabled);
        }
    }

    public void setLocationEnabled(boolean enabled) {
        setMyLocationEnabled(enabled);
    }

    /**
     * Forwards to setOnCameraMoveListener, which registers listener as the map's move-started
     * listener, so the two calls have the same effect.
     */
    public void setOnCameraMoveStartedListener(final CircleClickListener listener) {
        setOnCameraMoveListener(listener);
    }

    public void setOnCameraMoveListener(final CircleClickListener listener) {
        if (googleMap != null) {
            googleMap.setOnCameraMoveStartedListener(listener);
        }
    }

    public void setOnCameraIdleListener(final CircleLongClickListener listener) {
        if (googleMap != null) {
            googleMap.setOnCameraIdleListener(listener);
        }
    }

    public interface MapReadyCallback {
        void onMapReady();
    }
}
