package app.ui.map;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.maps.model.GeoPoint;
import app.maps.model.MarkerOptionsBuilder;
import app.maps.model.MarkerWrapper;

import app.util.PlayServicesChecker;

import j.c.a.c.g.c;

import pl.fenlalia.gjd_zwd.R;

/**
 * Wraps a MapView and its map. Map calls do nothing, or return null, until initMap's ready
 * callback has stored googleMap. A RemoteException from the map is rethrown unchecked as
 * RuntimeRemoteException.
 */
public class GoogleMapWrapper {

    public static void dispatchLocation(final MarkerSelectionListener listener, j.c.a.c.l.i.f marker) {
        listener.onMarkerSelected(new MarkerWrapper(marker));
    }

    /**
     * The filter's result becomes the map click handler's return value.
     */
    public static boolean dispatchMarkerClick(final MarkerFilter filter, j.c.a.c.l.i.f marker) {
        return filter.accept(new MarkerWrapper(marker));
    }

    public MapView mapView;
    public j.c.a.c.l.b googleMap;


    /**
     * If the map is not ready yet, the listener is dropped, not kept for later. The other setters
     * behave the same way.
     */
    public void setOnLocationChangeListener(final MarkerSelectionListener listener) {
        if (googleMap != null) {
            j.c.a.c.l.b.e callback = m -> dispatchLocation(listener, m);
            try {
                googleMap.a.V0(new j.c.a.c.l.m_2(callback));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    public void setOnMapClickListener(final LatLngListener listener) {
        if (googleMap != null) {
            j.c.a.c.l.b.f callback = p -> listener.onLocation(GeoPoint.fromLatLng(p));
            try {
                googleMap.a.Q(new j.c.a.c.l.r_2(callback));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    public void setOnMarkerClickListener(final MarkerFilter filter) {
        if (googleMap != null) {
            j.c.a.c.l.b.h_2 callback = m -> dispatchMarkerClick(filter, m);
            try {
                googleMap.a.Z0(new j.c.a.c.l.l_2(callback));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        if (googleMap != null) {
            try {
                googleMap.a.m0(left, top, right, bottom);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    /**
     * Adds a circle from builder.options. Returns null when the map is not ready.
     */
    public CircleWrapper addMarker(final CircleOptionsBuilder builder) {
        if (googleMap != null) {
            j.c.a.c.l.i.d_2 circle;
            try {
                circle = new j.c.a.c.l.i.d_2(googleMap.a.W(builder.options));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            return new CircleWrapper(circle);
        }
        return null;
    }

    /**
     * A null delegate from the map still produces a MarkerWrapper, wrapping a null marker.
     */
    public MarkerWrapper addTileOverlay(final MarkerOptionsBuilder builder) {
        if (googleMap != null) {
            j.c.a.c.l.i.f marker;
            try {
                j.c.a.c.j.m.l_2 markerDelegate = googleMap.a.q1(builder.options);
                marker = markerDelegate != null ? new j.c.a.c.l.i.f(markerDelegate) : null;
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            return new MarkerWrapper(marker);
        }
        return null;
    }

    public PolylineWrapper addPolyline(final PolylineOptionsBuilder builder) {
        if (googleMap != null) {
            j.c.a.c.l.i.i_2 polyline;
            try {
                polyline = new j.c.a.c.l.i.i_2(googleMap.a.M0(builder.options));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            return new PolylineWrapper(polyline);
        }

        return null;
    }

    /**
     * A non-null listener selects the call that takes a completion callback. A null listener uses
     * the plain call.
     */
    public void moveCamera(final CameraUpdateWrapper cameraUpdate, final MapReadyListener listener) {
        if (googleMap != null) {
            if (listener != null) {
                try {
                    googleMap.a.i1(cameraUpdate.cameraUpdate.a, new j.c.a.c.l.b.i_2(listener));
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            } else {
                try {
                    googleMap.a.B0(cameraUpdate.cameraUpdate.a);
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            }
        }
    }

    public void clear() {
        if (googleMap != null) {
            try {
                googleMap.a.clear();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    /**
     * Null when the map is not ready. Otherwise the position is wrapped as returned.
     */
    public CameraPositionWrapper getCameraPosition() {
        if (googleMap != null) {
            CameraPosition position;
            try {
                position = googleMap.a.A0();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            return new CameraPositionWrapper(position);
        }
        return null;
    }

    public UiSettingsWrapper getUiSettings() {
        if (googleMap != null) {
            j.c.a.c.l.g_2 uiSettings;
            try {
                // the map caches its UI settings after the first lookup
                if (googleMap.b == null) {
                    j.c.a.c.l.h.e uiSettingsDelegate = googleMap.a.L();
                    googleMap.b = new j.c.a.c.l.g_2(uiSettingsDelegate);
                }
                uiSettings = googleMap.b;
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            return new UiSettingsWrapper(uiSettings);
        }
        return null;
    }

    /**
     * Needs GMS and throws IllegalStateException without it. The google_map layout is inflated
     * only if the container does not already hold the view, so a repeated call reuses the same
     * MapView.
     */
    public void initMap(ViewGroup viewGroup, final MapReadyCallback callback) {
        if (!PlayServicesChecker.isGmsAvailable(viewGroup.getContext())) {
            viewGroup.getContext();
            throw new IllegalStateException("Neither GMS nor HMS available");
        }

        if (viewGroup.findViewById(R.id.google_map_view) == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            inflater.inflate(R.layout.google_map, viewGroup, true);
        }

        MapView mapView = (MapView) viewGroup.findViewById(R.id.google_map_view);
        if (mapView == null) {
            throw new IllegalStateException("Google MapView must not be null");
        }

        this.mapView = mapView;

        mapView.a(null);
        // start and resume the map right away
        j.c.a.c.g.a startLifecycle = mapView.a_4;
        startLifecycle.b(null, new j.c.a.c.g.j_2(startLifecycle));
        j.c.a.c.g.a resumeLifecycle = mapView.a_4;
        resumeLifecycle.b(null, new j.c.a.c.g.i_2(resumeLifecycle));
        // googleMap is set before the callback runs, so isReady() is already true inside
        // onMapReady.
        j.c.a.c.l.d_2 readyCallback = map -> {
            this.googleMap = map;
            callback.onMapReady();
        };
        j.c.a.c.f.p.s.h("getMapAsync() must be called on the main thread");
        MapView.b lifecycle = mapView.a_4;
        c delegate = lifecycle.a;
        // If the delegate exists, the ready callback is registered with it right away.
        if (delegate != null) {
            MapView.a mapViewDelegate = (MapView.a) delegate;
            try {
                mapViewDelegate.b.F0(new j.c.a.c.l.k_2(readyCallback));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        } else {
            // queued until the map view delegate is created
            lifecycle.i.add(readyCallback);
        }
    }

    public boolean isReady() {
        return googleMap != null;
    }

    public void animateCamera(CameraUpdateWrapper cameraUpdate) {
        if (googleMap != null) {
            try {
                googleMap.a.z0(cameraUpdate.cameraUpdate.a);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    /**
     * Before the delegate exists, onDestroy, onPause and onStop go to the lifecycle object
     * instead. All of them do nothing until initMap has set mapView.
     */
    public void onDestroy() {
        if (mapView != null) {
            j.c.a.c.g.a lifecycle = mapView.a_4;
            c delegate = lifecycle.a;
            if (delegate != null) {
                MapView.a mapViewDelegate = (MapView.a) delegate;
                try {
                    mapViewDelegate.b.onDestroy();
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            } else {
                lifecycle.c(1);
            }
        }
    }

    /**
     * Low-memory events are dropped while the delegate does not exist yet.
     */
    public void onLowMemory() {
        if (mapView != null) {
            c delegate = mapView.a_4.a;
            if (delegate != null) {
                MapView.a mapViewDelegate = (MapView.a) delegate;
                try {
                    mapViewDelegate.b.onLowMemory();
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            }
        }
    }

    public void onPause() {
        if (mapView != null) {
            j.c.a.c.g.a lifecycle = mapView.a_4;
            c delegate = lifecycle.a;
            if (delegate != null) {
                MapView.a mapViewDelegate = (MapView.a) delegate;
                try {
                    mapViewDelegate.b.a1();
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            } else {
                lifecycle.c(5);
            }
        }
    }

    /**
     * onStart and onResume always go through the lifecycle object, whether or not the delegate
     * exists.
     */
    public void onResume() {
        if (mapView != null) {
            j.c.a.c.g.a lifecycle = mapView.a_4;
            lifecycle.b(null, new j.c.a.c.g.i_2(lifecycle));
        }
    }

    public void onSaveInstanceState(Bundle globalLocalizableMapState) {
        if (mapView != null) {
            j.c.a.c.g.a lifecycle = mapView.a_4;
            c delegate = lifecycle.a;
            // The delegate saves into a separate Bundle, which the helper fills from the caller's
            // bundle beforehand and writes back into it afterwards.
            if (delegate != null) {
                MapView.a mapViewDelegate = (MapView.a) delegate;
                try {
                    Bundle mapState = new Bundle();
                    j.c.a.c.l.h.s.b(globalLocalizableMapState, mapState);
                    mapViewDelegate.b.r1(mapState);
                    j.c.a.c.l.h.s.b(mapState, globalLocalizableMapState);
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            } else {
                // With no delegate, any state the lifecycle object already holds is copied out.
                // Otherwise the caller's bundle is left unchanged.
                Bundle savedState = lifecycle.b;
                if (savedState != null) {
                    globalLocalizableMapState.putAll(savedState);
                }
            }
        }
    }

    public void onStart() {
        if (mapView != null) {
            j.c.a.c.g.a lifecycle = mapView.a_4;
            lifecycle.b(null, new j.c.a.c.g.j_2(lifecycle));
        }
    }

    public void onStop() {
        if (mapView != null) {
            j.c.a.c.g.a lifecycle = mapView.a_4;
            c delegate = lifecycle.a;
            if (delegate != null) {
                MapView.a mapViewDelegate = (MapView.a) delegate;
                try {
                    mapViewDelegate.b.T();
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            } else {
                lifecycle.c(4);
            }
        }
    }

    public void setOnMapLoadedListener(final PlaceInfoAdapter listener) {
        if (googleMap != null) {
            j.c.a.c.l.b.b_2 adapter = new j.c.a.c.l.b.b_2() {};
            try {
                googleMap.a.U0(new j.c.a.c.l.n_2(adapter));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    public void setMapType(int googleMapType) {
        if (googleMap != null) {
            try {
                googleMap.a.j(googleMapType);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    public void setTrafficEnabled(boolean enabled) {
        if (googleMap != null) {
            try {
                googleMap.a.S0(enabled);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    public void setOnCameraMoveListener(final CircleClickListener listener) {
        if (googleMap != null) {
            try {
                googleMap.a.x(new j.c.a.c.l.q_2(listener));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    public void setOnCameraIdleListener(final CircleLongClickListener listener) {
        if (googleMap != null) {
            try {
                googleMap.a.F(new j.c.a.c.l.p_2(listener));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    /**
     * Called once googleMap is stored.
     */
    public interface MapReadyCallback {
        void onMapReady();
    }
}
