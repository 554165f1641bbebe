package pl.fenlalia.gjd.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import app.model.MarkerProvider;
import app.model.TrackableObject;
import app.model2.LocationRequest;
import app.listener.DeleteListener;
import app.listener.ViewProvider;
import app.ui.map.GoogleMapWrapper;
import app.ui.map.CameraUpdateWrapper;
import app.ui.map.MapReadyListener;
import app.ui.map.CircleWrapper;
import app.ui.map.CircleOptionsBuilder;
import app.ui.map.PolylineWrapper;
import app.ui.map.MapDelegateHolder;
import app.analytics.AnalyticsHelper;
import app.analytics.AppPrefs;
import app.analytics.RouteAnimator;
import app.analytics.ImageCache;
import app.maps.model.MarkerWrapper;
import app.maps.model.BitmapDescriptor;
import app.maps.model.GeoPoint;
import app.util.BiMap;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import m.c.z.k0;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.Place;
import pl.fenlalia.gjd.beans.UpsellSchema;
import pl.fenlalia.gjd_zwd.R;

public class MainMapActivity extends StartingActivity implements DeleteListener {

    /**
     * These are static and synchronized, so they are shared across instances and threads.
     * resetMapState clears them.
     */
    public static final Set<Place> knownPlaces = Collections.synchronizedSet(new HashSet<>());
    public static final Set<Long> awaitingLocalizationIds = Collections.synchronizedSet(new HashSet<>());
    public static final Set<LocationRequest> activeLocations = Collections.synchronizedSet(new HashSet<>());
    public static boolean isActive = false;
    public NavigationView navigationView;
    public View bottomSheetView;
    public View infoPanelView;
    public Snackbar accuracySnackbar;
    public Snackbar infoSnackbar;
    public TrackableObject selectedItem;
    public View alertContainer;
    public CircleWrapper activeInfoWindow;
    public MarkerWrapper selectedMarker;
    public View headerView;
    public ImageView alertIconView;
    public ImageButton centerButton;
    public View childPanelView;
    public View loadingView;
    public View detailsPanelView;
    public RecyclerView childrenList;
    public ChildListAdapter childAdapter;
    public TrackerConfigurationDialog actionsListener;
    public PolylineWrapper liveTrackingTask;
    public PolylineWrapper configurationTask;
    public Handler uiHandler;
    /**
     * Icons are cached by item id. See getMarkerIcon for what stays fixed once an entry is built.
     */
    public final LongSparseArray<BitmapDescriptor> iconCache = new LongSparseArray<>();
    public final LongSparseArray<LocationRequest> locationsById = new LongSparseArray<>();
    public final Map<MarkerProvider, ViewProvider> agreementsByChild = new HashMap<>();
    public final Map<MarkerProvider, CircleWrapper> accuracyCircleByItem = new HashMap<>();
    /**
     * The cache is kept in both directions, item to marker and marker to item. Both sides must
     * change together.
     */
    public final BiMap<MarkerProvider, MarkerWrapper> markerCache = new BiMap<>();
    public m.c.b0.c<Boolean> mapReadySignal = new m.c.b0.c<>();
    public m.c.b0.c<Boolean> markersLoaded = new m.c.b0.c<>();
    public m.c.b0.c<Boolean> locationReadySignal = new m.c.b0.c<>();
    public GoogleMapWrapper mapController = new GoogleMapWrapper();
    public LinkedList<PolylineWrapper> pendingAlerts = new LinkedList<>();

    public class ActionButtonsHolder {
        public TextView nameText;
        public TextView statusText;
        public View statusView;
        public TextView batteryText;
        public TextView timestampText;
        public View batteryView;
        public TextView addressText;
        public ImageView avatarImage;
        public ProgressBar progressBar;
        public TextView actionText;
        public TextView accuracyText;
        public TextView detailsText;
        public TextView locationText;
    }

    public class TrackerConfigurationDialog {
        public Dialog dialog;
        public ProgressBar progressBar;
        public TextView percentageText;
        public TextView phaseDescriptionText;

        public TrackerConfigurationDialog(Dialog dialog, View view) {
            this.dialog = dialog;

            progressBar = view.findViewById(R.id.dialog_tracker_configuration_progress_bar);
            percentageText = view.findViewById(R.id.dialog_tracker_configuration_percentage_text_view);
            phaseDescriptionText = view.findViewById(R.id.dialog_tracker_configuration_phase_description_text_view);
        }
    }

    public void showActionsMenu(ActionButtonsHolder holder, final View anchor) {
        TextView accuracyText = holder.accuracyText;
        LocalizationInfoActivity.InfoType type = LocalizationInfoActivity.InfoType.getTypeForLocalizable(selectedItem);
        // Trackers open the navigation drawer instead of the popup. Every other selection is cast
        // to Child.
        if (selectedItem instanceof GpsTracker) {
            drawerLayout.openDrawer(navigationView);
            return;
        }

        Child child = (Child) selectedItem;

        // The popup is anchored on the accuracy text, not on the anchor parameter.
        PopupMenu popup = new PopupMenu(this, accuracyText, Gravity.NO_GRAVITY);
        MenuInflater inflater = popup.getMenuInflater();

        inflater.inflate(R.menu.child_actions, popup.getMenu());
        inflater.inflate(R.menu.localizable_actions, popup.getMenu());
        popup.setOnMenuItemClickListener(this::onOptionsItemSelected);

        popup.getMenu().findItem(R.id.localizable_actions_edit).setVisible(true);
        MenuItem sendSmsItem = popup.getMenu().findItem(R.id.child_actions_send_sms);
        child.canBeLocalized();
        // sending SMS stays hidden
        sendSmsItem.setVisible(false);

        // The upgrade item is hidden for the three GPS info types and shown for all others.
        if (LocalizationInfoActivity.InfoType.GPS.equals(type) || LocalizationInfoActivity.InfoType.GPS_CROSS_SELL.equals(type) || LocalizationInfoActivity.InfoType.GPS_CROSS_SELL_TRACKER.equals(type)) {
            popup.getMenu().findItem(R.id.child_actions_upgrade_localization).setVisible(false);
        } else {
            popup.getMenu().findItem(R.id.child_actions_upgrade_localization).setVisible(true);
        }

        if (!child.isAppActivated()) {
            popup.getMenu().findItem(R.id.child_actions_upgrade_localization).setVisible(true);
            popup.getMenu().findItem(R.id.child_actions_check_in).setVisible(false);
        } else {
            popup.getMenu().findItem(R.id.child_actions_upgrade_localization).setVisible(false);
            popup.getMenu().findItem(R.id.child_actions_check_in).setVisible(true);
        }
        // Whatever the two branches above chose, the upgrade item ends visible and check-in ends
        // hidden.
        popup.getMenu().findItem(R.id.child_actions_upgrade_localization).setVisible(true);
        popup.getMenu().findItem(R.id.child_actions_check_in).setVisible(false);

        MenuItem notificationSettingsItem = popup.getMenu().findItem(R.id.child_actions_notifications_settings);
        if (child.isAppActivated()) {
            child.isManageable();
        }
        // notification settings stay hidden
        notificationSettingsItem.setVisible(false);

        // display icons
        try {
            // This reads the private mPopup field of PopupMenu to force icons to show. Any failure
            // is swallowed and the menu opens without icons.
            Field mPopup = popup.getClass().getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            Object menuPopupHelper = mPopup.get(popup);
            ((MenuPopupHelper) menuPopupHelper).setForceShowIcon(true);
        } catch (Exception e) {
        }

        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            // mutate() gives this item its own drawable state, so the tint does not spread to
            // other users of the same icon.
            item.getIcon().mutate().setColorFilter(j.c.a.c.f.p.s.v(this, R.attr.colorPrimary), PorterDuff.Mode.SRC_IN);
        }

        popup.show();
    }

    public final void updateSelection(boolean animate) {
        if (selectedItem == null)
            return;

        j.c.a.c.f.p.s.c(selectedItem.getId());

        refreshSelectedItemActions();

        // The camera moves only when the marker lies outside the current visible region. A marker
        // already on screen leaves the view untouched.
        if (selectedItem.getPosition() != null && animate) {
            MarkerWrapper marker = markerCache.get(selectedItem);
            if (marker != null && marker.isValid()) {
                j.c.a.c.l.b map = mapController.googleMap;
                MapDelegateHolder delegate;
                if (map != null) {
                    j.c.a.c.l.e mapProjection;
                    try {
                        j.c.a.c.l.h.d_2 projectionDelegate = map.a.o0();
                        mapProjection = new j.c.a.c.l.e(projectionDelegate);
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                    delegate = new MapDelegateHolder(mapProjection);
                } else {
                    delegate = null;
                }
                GeoPoint markerPosition = marker.getPosition();
                j.c.a.c.l.e projection = delegate.projection;
                boolean inVisibleRegion = false;
                if (projection != null) {
                    j.c.a.c.l.i.k_2 visibleRegion;
                    try {
                        visibleRegion = projection.a.T0();
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                    LatLngBounds bounds = visibleRegion.e;
                    LatLng latLng = markerPosition.toLatLng();
                    double latitude = latLng.latitude;
                    // Latitude is checked here between the south and north edges. Longitude is
                    // checked by the bounds object itself.
                    if (bounds.southwest.latitude <= latitude && latitude <= bounds.northeast.latitude
                            && bounds.v0(latLng.longitude)) {
                        inVisibleRegion = true;
                    }
                }
                if (!inVisibleRegion) {
                    moveCameraToPosition(selectedItem.getPosition(), selectedItem.getLocationAccuracy(), null);
                }
            }
        } else if ((selectedItem instanceof Child) && !selectedItem.canBeLocalized()) {
            requestLocalizationById(selectedItem.getId());
        }

        if (selectedItem instanceof GpsTracker) {
            if (GpsTracker.ConfigurationStatus.PROCESSING.equals(((GpsTracker) selectedItem).getConfigurationStatus())) {
                // The configuration dialog is opened only while no dialog is held in
                // actionsListener, so repeated updates do not stack dialogs.
                if (actionsListener == null) {
                    showTrackerConfigurationDialog((GpsTracker) selectedItem);
                }
            }
        }
    }

    public final void showAlert(String title, String message) {
        k0.n0(this, title, message, false);
    }

    public final void animateCamera(CameraUpdateWrapper cameraUpdate, MapReadyListener listener) {
        // Looper.myLooper() is null on threads without a looper. Only the main looper may move the
        // camera here; any other thread re-enters through runOnUiThread.
        if (Looper.myLooper() != null && Looper.getMainLooper().equals(Looper.myLooper())) {
            try {
                mapController.moveCamera(cameraUpdate, new MapReadyListener() {
                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                });
            } catch (IllegalStateException e) {
                // retry once the map has loaded
                GoogleMapWrapper wrapper = mapController;
                // The retry calls animateCamera again, so a second IllegalStateException registers
                // another load callback. If the map is null the update and its listener are
                // dropped.
                j.c.a.c.l.b.g_2 onMapLoaded = () -> animateCamera(cameraUpdate, listener);
                j.c.a.c.l.b map = wrapper.googleMap;
                if (map != null) {
                    try {
                        map.a.j0(new j.c.a.c.l.o_2(onMapLoaded));
                    } catch (RemoteException remoteException) {
                        throw new RuntimeRemoteException(remoteException);
                    }
                }
            }
        } else {
            runOnUiThread(() -> animateCamera(cameraUpdate, listener));
        }
    }

    public final void moveCameraToPosition(GeoPoint position, Integer accuracy, MapReadyListener listener) {
        // Accuracy that is null, zero or negative falls back to zoom 14.
        float zoom = (accuracy != null) && (0 < accuracy) ? k0.v(accuracy) : 14f;
        runOnUiThread(() -> {
           // Top padding of a third of the map height moves the camera target down. For a 900 px
           // map the padding is 300 px, so the position lands at 300 + 600/2 = 600 px from the
           // top. On the main thread this runs at once, before the camera update below.
           mapController.setPadding(0, findViewById(R.id.map_layout).getHeight() / 3, 0, 0);
        });
        animateCamera(CameraUpdateWrapper.newLatLngZoom(position, zoom), listener);
    }

    public void onSeePackagesClicked(DialogInterface dialog, int which) {
        // Only the positive button opens the packages screen. Request code 21 identifies its
        // result.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AnalyticsHelper.logEvent("MainMapActivity", "button_press", "see_packages");
            startActivityForResult(new Intent(this, MyPackagesActivity.class), 21);
        }
    }

    public final void dialPhoneNumber() {
        // ACTION_DIAL only opens the dialer with the number filled in. It does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + selectedItem.getMsisdn()));
        startActivity(intent);
    }

    public final void clearSelection() {
        // A null token removes every pending callback and message on this handler.
        uiHandler.removeCallbacksAndMessages(null);

        if (infoSnackbar != null && infoSnackbar.h()) {
            infoSnackbar.a(Snackbar.Callback.DISMISS_EVENT_MANUAL);
        }

        alertContainer.setVisibility(View.GONE);
        childPanelView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        detailsPanelView.setVisibility(View.GONE);
        infoPanelView.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, navigationView);

        bottomSheetView.setVisibility(View.GONE);

        if ((activeInfoWindow != null) && activeInfoWindow.isVisible()) {
            activeInfoWindow.remove();
            activeInfoWindow = null;
        }

        if (liveTrackingTask != null) {
            liveTrackingTask.remove();
            liveTrackingTask = null;
        }
        if (configurationTask != null) {
            configurationTask.remove();
            configurationTask = null;
        }

        if (selectedMarker != null) {
            selectedMarker.remove();
            selectedMarker = null;
        }

        if (selectedItem != null) {
            MarkerWrapper oldMarker = markerCache.get(selectedItem);
            if (oldMarker != null && oldMarker.isValid()) {
                // A marker with a position goes back to z-index 2 at its stored location. A marker
                // without one is removed from the map.
                if (selectedItem.getLatLng() != null) {
                    oldMarker.hideInfoWindow();
                    oldMarker.setZIndex(2);
                    oldMarker.setPosition(selectedItem.getLatLng());
                } else {
                    oldMarker.remove();
                }
            }

            if (selectedItem instanceof Child) {
                for (GpsTracker tracker : ((Child) selectedItem).getAttachedTrackers()) {
                    CircleWrapper circle = accuracyCircleByItem.remove(tracker);
                    if (circle != null) circle.remove();
                }
            }

            if (selectedItem instanceof GpsTracker && !((GpsTracker) selectedItem).getLiveTrackingStatus()
                    && GJDApplication.instance.routeAnimators.get(Math.abs(selectedItem.getId())) != null) {
                RouteAnimator simulator = GJDApplication.instance.routeAnimators.get(Math.abs(selectedItem.getId()));
                PolylineWrapper startPolyline = simulator.startPolyline;
                if (startPolyline != null) {
                    startPolyline.remove();
                }
                Handler handler = simulator.handler;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }

            CircleWrapper circle = accuracyCircleByItem.remove(selectedItem);
            if (circle != null) circle.remove();

            TrackableObject item = selectedItem;
            // The field is cleared before the adapter refresh and removeLocalizable, so any read
            // of selectedItem during them finds null.
            selectedItem = null;
            headerView.clearAnimation();
            childAdapter.refreshItem(item);
            for (MarkerWrapper marker : markerCache.values()) {
                marker.setRotation(1.0F);
            }
            removeLocalizable(item);
            headerView.setVisibility(View.GONE);
            for (PolylineWrapper polyline : pendingAlerts) {
                polyline.remove();
            }
            pendingAlerts.clear();
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ADD_SMART_WATCH_ONE_TIME_CODE_FRAGMENT_TAG");
        if (fragment != null) {
            try {
                // commitAllowingStateLoss lets removal go ahead after state was saved. A remaining
                // IllegalStateException is ignored.
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public void openUpsellInfo(LocationRequest locationRequest, View v) {
        UpsellSchema.InfoScreen upsellInfo = GJDApplication.instance.upsellSchema.getInfoScreen(locationRequest.updatedAt);
        Intent intent = new Intent(this, InfoScreenActivity.class);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.INFO_SCREEN", upsellInfo);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.CALLING_CLASS_NAME", getLocalClassName());
        startActivityForResult(intent, 1);
        // accuracySnackbar must be set when this runs. It is dismissed and cleared so it cannot be
        // dismissed twice.
        accuracySnackbar.a(Snackbar.Callback.DISMISS_EVENT_MANUAL);
        accuracySnackbar = null;
    }

    public final void updateAccuracyCircle(TrackableObject item, boolean centerMap) {
        GeoPoint newPosition = item.getPosition();
        if (newPosition != null) {
            CircleWrapper circle = accuracyCircleByItem.get(item);

            // drop the circle when its radius or center no longer matches the item
            if (circle != null) {
                // Negative accuracy always removes the circle. Zero keeps a matching one but never
                // creates a new one, because creation below needs accuracy above zero.
                if (item.getLocationAccuracy() >= 0) {
                    j.c.a.c.l.i.d_2 radiusSource = circle.nativeCircle;
                    double radius;
                    if (radiusSource != null) {
                        try {
                            radius = radiusSource.a.Q0();
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }
                    } else {
                        radius = 0.0;
                    }
                    // The radius is truncated before comparing, so a radius of 49.9 against an
                    // accuracy of 50 counts as changed and the circle is rebuilt.
                    if ((int) radius == item.getLocationAccuracy()) {
                        j.c.a.c.l.i.d_2 centerSource = circle.nativeCircle;
                        GeoPoint center;
                        if (centerSource != null) {
                            LatLng latLng;
                            try {
                                latLng = centerSource.a.c0();
                            } catch (RemoteException e) {
                                throw new RuntimeRemoteException(e);
                            }
                            center = GeoPoint.fromLatLng(latLng);
                        } else {
                            center = null;
                        }
                        if (!center.equals(newPosition)) {
                            circle.remove();
                            accuracyCircleByItem.remove(item);
                            circle = null;
                        }
                    } else {
                        circle.remove();
                        accuracyCircleByItem.remove(item);
                        circle = null;
                    }
                } else {
                    circle.remove();
                    accuracyCircleByItem.remove(item);
                    circle = null;
                }
            }

            if (circle == null && item.getLocationAccuracy() > 0) {
                CircleOptionsBuilder options = CircleOptionsBuilder.create();
                j.c.a.c.l.i.e centerOptions = options.circleOptions;
                if (centerOptions != null) {
                    centerOptions.a = newPosition.toLatLng();
                }
                options.setRadius(item.getLocationAccuracy());
                options.setFillColor(j.c.a.c.f.p.s.v(this, R.attr.accuracyCircleFillColor));
                options.setStrokeColor(j.c.a.c.f.p.s.v(this, R.attr.accuracyCircleStrokeColor));
                options.setStrokeWidth(1f);
                boolean visible = AppPrefs.isAccuracyCircleVisible();
                j.c.a.c.l.i.e visibilityOptions = options.circleOptions;
                if (visibilityOptions != null) {
                    visibilityOptions.g_3 = visible;
                }

                CircleWrapper newCircle = mapController.addMarker(options);
                if (newCircle != null) {
                    // Without centerMap the circle is always hidden, whatever the user preference
                    // says.
                    if (centerMap) {
                        newCircle.setVisible(AppPrefs.isAccuracyCircleVisible());
                    } else {
                        newCircle.setVisible(false);
                    }
                }
                // A null circle is stored as well. The next get returns null, so the following
                // call treats it as missing and tries again.
                accuracyCircleByItem.put(item, newCircle);
            }
        }
    }

    public final void updateMarker(TrackableObject item) {
        if (item.getPosition() != null) {
            MarkerWrapper marker = markerCache.forward.get(item);

            if ((marker != null) && marker.isValid()) {
                // The info window is hidden and shown again around the move, so an open window
                // follows the marker to its new position.
                boolean wasVisible = marker.isInfoWindowShown();
                marker.hideInfoWindow();
                if (wasVisible) {
                    marker.showInfoWindow();
                }
                marker.setPosition(item.getPosition());
                if (wasVisible) {
                    marker.showInfoWindow();
                }
            } else {
                BiMap<MarkerProvider, MarkerWrapper> markers = markerCache;
                MarkerWrapper newMarker = mapController.addTileOverlay(item.getMarkerOptions(this, getMarkerIcon(item)));
                // Both directions of the BiMap are filled together, so the reverse lookup from
                // marker to item matches the forward one.
                markers.reverse.put(newMarker, item);
                markers.forward.put(item, newMarker);
            }
        }
    }

    public final void checkPlaceProximity(Place place, boolean isNearest) {
        // The nearest place is always drawn. Any other place is drawn only when at least one child
        // lies inside its radius, and never when the child list is null.
        if (!isNearest) {
            Iterable children = GJDApplication.instance.getChildren();
            boolean isNear = false;
            if (children != null) {
                for (TrackableObject child : (Iterable<TrackableObject>) children) {
                    GeoPoint position = child.getPosition();
                    GeoPoint center = place.getLocation();
                    if (child.getPosition() != null) {
                        // haversine distance in metres
                        double lat1 = Math.toRadians(position.latitude);
                        double lng1 = Math.toRadians(position.longitude);
                        double lat2 = Math.toRadians(center.latitude);
                        double deltaLng = lng1 - Math.toRadians(center.longitude);
                        double sinLat = Math.sin((lat1 - lat2) * 0.5);
                        double sinLng = Math.sin(deltaLng * 0.5);
                        double lngTerm = Math.cos(lat1) * (sinLng * sinLng);
                        // 6.371009E06 is the mean Earth radius in metres. One degree of latitude
                        // apart gives 6371009 × 0.017453 ≈ 111,195 m.
                        if (Math.asin(Math.sqrt(Math.cos(lat2) * lngTerm + sinLat * sinLat)) * 2.0 * 6.371009E06
                                < place.radius) {
                            isNear = true;
                            break;
                        }
                    }
                }
            }
            if (!isNear) {
                return;
            }
        }

        CircleWrapper circle = accuracyCircleByItem.get(place);
        runOnUiThread(() -> addPlaceCircle(place, circle, isNearest));
    }

    public final void resetMapState() {
        // These static sets are shared by every instance of the activity, so clearing them affects
        // all instances.
        knownPlaces.clear();
        awaitingLocalizationIds.clear();
        activeLocations.clear();
        isActive = false;
        if (childrenList != null) {
            childrenList.swapAdapter(null, true);
        }
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
        if (mapController.isReady()) {
            mapController.clear();
            // The map reference is dropped only when the map was ready. Otherwise the existing
            // reference is kept.
            mapController.googleMap = null;
        }
        if (actionsListener != null) {
            actionsListener.dialog.dismiss();
        }
        selectedItem = null;
        iconCache.clear();
        agreementsByChild.clear();
        locationsById.clear();
        // Both directions are cleared so the marker cache stays symmetric.
        markerCache.forward.clear();
        markerCache.reverse.clear();
        accuracyCircleByItem.clear();

        // The three signals are replaced with new instances rather than reused.
        mapReadySignal = new m.c.b0.c<>();
        markersLoaded = new m.c.b0.c<>();
        locationReadySignal = new m.c.b0.c<>();
    }

    public final BitmapDescriptor getMarkerIcon(TrackableObject item) {
        BitmapDescriptor descriptor = iconCache.get(item.getId());
        if (descriptor == null) {
            Bitmap avatarBitmap = ImageCache.InstanceHolder.instance.getBitmapById(item.getId());
            BitmapDrawable drawable = new BitmapDrawable(getResources(), avatarBitmap);
            if (drawable.getBitmap() == null) {
                if (item instanceof GpsTracker) {
                    drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_gps_tracker_grey);
                } else {
                    drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.img_child_default_photo);
                }
            }

            Bitmap altered = null;
            if (!k0.D(item.getLocationTimestamp()) && (item.getAlertType() == null)) {
                altered = drawable.getBitmap();
                // A Canvas needs a mutable bitmap, so an immutable one is copied as ARGB_8888
                // first.
                if (!altered.isMutable()) {
                    altered = altered.copy(Bitmap.Config.ARGB_8888, true);
                }

                Canvas canvas = new Canvas(altered);
                // DST_IN keeps the bitmap scaled by the source alpha. 0x7f is 127 of 255, so the
                // icon is drawn at about half opacity.
                canvas.drawColor(0x7f000000, PorterDuff.Mode.DST_IN);
            }
            // The cache key is only the id, so the 1.5 selection scale and the faded look are
            // fixed when the icon is first built. They stay until iconCache is cleared.
            descriptor = k0.b(this, null, altered == null ? drawable.getBitmap() : altered, item.equals(selectedItem) ? 1.5f : 1f, item.getAlertType() != null ? item.getAlertType().name() : null, true);
            iconCache.put(item.getId(), descriptor);
        }
        return descriptor;
    }
}
