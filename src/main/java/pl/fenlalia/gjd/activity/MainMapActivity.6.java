package pl.fenlalia.gjd.activity;
import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.RemoteException;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.ui.handlers.HideMapOverlayListener;
import app.ui.handlers.KeyboardVisibilityListener;
import app.listener.DeleteListener;
import app.listener.ViewProvider;
import app.ui.map.CameraUpdateWrapper;
import app.ui.map.CircleWrapper;
import app.ui.map.GoogleMapWrapper;
import app.ui.map.MarkerFilter;
import app.ui.map.MarkerSelectionListener;
import app.ui.map.PlaceInfoAdapter;
import app.ui.map.UiSettingsWrapper;
import app.model.AlertLocation;
import app.model.MarkerProvider;
import app.model.TrackableObject;
import d.a.a.receiver.PingNotificationReceiver;
import app.model2.LocationRequest;
import app.analytics.AnalyticsHelper;
import app.analytics.AppPrefs;
import app.maps.model.BitmapDescriptor;
import app.maps.model.BoundsBuilder;
import app.maps.model.MarkerWrapper;
import app.util.BiMap;
import app.util.HolderTypes;
import app.util.MessageDialogConfig;

import j.c.a.c.l.g_2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import m.c.z.e0;
import m.c.z.k0;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.Place;
import pl.fenlalia.gjd.enums.AlertType;
import pl.fenlalia.gjd_zwd.R;

public class MainMapActivity  extends StartingActivity implements DeleteListener {
    /**
     * Shared by every instance and filled from background threads, so reads and writes go through
     * the synchronized wrapper; iterating it still needs a manual lock on the set.
     */
    public static final Set<Place> PLACES = Collections.synchronizedSet(new HashSet<Place>());
    public static final Set<LocationRequest> LOCATION_REQUESTS = Collections.synchronizedSet(new HashSet<LocationRequest>());

    public NavigationView navigationView;
    public final LongSparseArray<BitmapDescriptor> markerIcons = new LongSparseArray<>();
    public final Map<MarkerProvider, ViewProvider> viewProviders = new HashMap<>();
    public final Map<MarkerProvider, CircleWrapper> accuracyCircles = new HashMap<>();
    public final BiMap<MarkerProvider, MarkerWrapper> markers = new BiMap<>();
    public final Handler handler = new Handler();

    public m.c.b0.c<Boolean> mapReadySubject = new m.c.b0.c<>();
    public m.c.b0.c<Boolean> markersReadySubject = new m.c.b0.c<>();
    public m.c.b0.c<Boolean> locationReadySubject = new m.c.b0.c<>();
    /**
     * Wrapper around the displayed map.
     */
    public GoogleMapWrapper mapWrapper = new GoogleMapWrapper();
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;
    /**
     * The currently selected object on map.
     */
    public TrackableObject selectedObject;
    /**
     * Id of the most recently added localizable, -2147483648 when there is none.
     */
    public long recentlyAddedId = -2147483648L;
    /**
     * Accuracy circle of selected device.
     */
    public CircleWrapper selectedAccuracyCircle;
    /**
     * Marker of selected device.
     */
    public MarkerWrapper selectedMarker;
    public View loadingView;
    public View bottomPanel;

    public RadioButton normalMapRadioButton;
    public RadioButton hybridMapRadioButton;
    public ChildListAdapter childListAdapter;

    public TextView headerTextView;
    public View mapControlsView;
    public ImageButton mapImageButton;

    public SlidingUpPanelLayout slidingPanel;
    public TrackerConfigurationDialog trackerConfigurationDialog;
    /**
     * Switched to alertState while a movement alert is shown and back to defaultState when it is
     * dismissed.
     */
    public int currentState;
    public int alertState;
    public int defaultState;
    public boolean backNavigationEnabled = true;

    /**
     * Listens for location updates.
     */
    public class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handling is delegated to the static helper with this activity passed in explicitly.
            final LocationRequest request = (LocationRequest) intent.getSerializableExtra("pl.fenlalia.gjd.LOCATION");
            MainMapActivity.handleLocationUpdate(MainMapActivity.this, request);
        }
    }

    public class ChildViewHolder extends HolderTypes.BaseViewHolder {
        public ImageView avatarImageView;
        public TextView nameTextView;
        public ImageView messageImageView;
        public ImageView favouriteLocationImageView;
        public View avatarProgress;
        public View avatarBorder;

        public ChildViewHolder(View view) {
            super(view);
            avatarImageView = (ImageView) view.findViewById(R.id.child_item_main_map_avatar_image_view);
            nameTextView = (TextView) view.findViewById(R.id.child_item_main_map_name_text_view);
            messageImageView = (ImageView) view.findViewById(R.id.child_item_main_map_msg_image_view);
            favouriteLocationImageView = (ImageView) view.findViewById(R.id.child_item_main_map_location_favourite_image_view);
            avatarProgress = view.findViewById(R.id.child_item_main_map_avatar_progress);
            avatarBorder = view.findViewById(R.id.child_item_main_map_avatar_border);
        }
    }

    public class ActionButtonsHolder {
        public TextView titleTextView;
        public TextView subtitleTextView;
        public View dividerView;
        public TextView addressTextView;
        public TextView timeTextView;
        public View detailsView;
        public TextView batteryTextView;
        public ImageView statusImageView;
        public ProgressBar progressBar;
        public TextView accuracyTextView;
        public TextView speedTextView;
        public TextView distanceTextView;
        public TextView descriptionTextView;
    }


    public class TrackerConfigurationDialog {

        public Dialog dialog;
        public ProgressBar progressBar;
        public TextView percentageTextView;
        public TextView phaseDescriptionTextView;

        public TrackerConfigurationDialog(Dialog dialog, View view) {
            this.dialog = dialog;
            progressBar = (ProgressBar) view.findViewById(R.id.dialog_tracker_configuration_progress_bar);
            percentageTextView = (TextView) view.findViewById(R.id.dialog_tracker_configuration_percentage_text_view);
            phaseDescriptionTextView = (TextView) view.findViewById(R.id.dialog_tracker_configuration_phase_description_text_view);
        }
    }

    public final void initMap() {
        // Both subscriptions start on their own threads before the map exists, so they must not
        // touch the map or views directly.
        new Thread(this::subscribeMarkers).start();
        new Thread(this::subscribePlaces).start();

        // A full map setup runs only when no map exists yet or no markers were created; otherwise
        // the current map is just refreshed.
        final boolean requiresInitialization = mapWrapper.googleMap == null;
        if (requiresInitialization || markers.forward.isEmpty()) {
            mapWrapper.initMap((ViewGroup) findViewById(R.id.map_layout), () -> {
                bottomPanel.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this));
                // Preferences are wired only inside the callback chained on the map, markers and
                // location subjects.
                mapReadySubject.f(mapReady -> markersReadySubject.f(markersReady -> locationReadySubject.f(locationReady -> {
                            final SharedPreferences preferences = AppPrefs.getPreferences();
                            // Registering only reports later changes, so each key is then fired
                            // once by hand to apply the stored values right away.
                            preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
                            preferenceChangeListener.onSharedPreferenceChanged(preferences, "pl.fenlalia.gjd.SETTINGS_MY_LOCALIZATION");
                            preferenceChangeListener.onSharedPreferenceChanged(preferences, "pl.fenlalia.gjd.SETTINGS_PLACES_VISIBLE");
                            preferenceChangeListener.onSharedPreferenceChanged(preferences, "pl.fenlalia.gjd.SETTINGS_ACCURACY_CIRCLE_VISIBLE");
                            preferenceChangeListener.onSharedPreferenceChanged(preferences, "pl.fenlalia.gjd.MAP_TYPE");
                        }
                )));
                // configureMap touches views, so it runs on the UI thread, and the map is marked
                // ready only after it has run.
                runOnUiThread(() -> {
                    configureMap();
                    mapReadySubject.onSuccess(true);
                    refreshView();
                });
            });
        } else {
            refreshView();
        }
    }

    @Override
    public PingNotificationReceiver createNotificationReceiver() {
        return new PingNotificationReceiver(this, null) {
            @Override
            public View getAnchorView() {
                // The root content view is the snackbar anchor, so alerts show whatever screen
                // state is active.
                return MainMapActivity.this.findViewById(android.R.id.content);
            }

            @Override
            public void onSnackbarShown(final AlertLocation alert, final TrackableObject object, Snackbar snackbar) {
                // Only movement and SOS alerts switch state, focus the object and loop the alert
                // sound.
                if (AlertType.TRACKER_MOVEMENT.equals(alert.alertType) || AlertType.SOS.equals(alert.alertType)) {
                    if (AlertType.TRACKER_MOVEMENT.equals(alert.alertType)) {
                        // The alert state is kept until the snackbar is dismissed; SOS alerts
                        // leave the state unchanged.
                        currentState = alertState;
                        MainMapActivity.applyCurrentState(MainMapActivity.this);
                    }
                    snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                            if (AlertType.TRACKER_MOVEMENT.equals(alert.alertType)) {
                                currentState = defaultState;
                                MainMapActivity.applyCurrentState(MainMapActivity.this);
                            }
                            try {
                                if (MainMapActivity.this.mediaPlayer != null && MainMapActivity.this.mediaPlayer.isPlaying()) {
                                    MainMapActivity.this.mediaPlayer.stop();
                                    MainMapActivity.this.mediaPlayer.release();
                                    MainMapActivity.this.mediaPlayer = null;
                                }
                            } catch (Exception e) {
                                //ignore
                            }
                        }
                    });
                    MainMapActivity.focusOnAlertedObject(MainMapActivity.this, object);
                    // Any exception from the player, including a missing one, is ignored so the
                    // alert still shows.
                    try {
                        MainMapActivity.this.mediaPlayer.setLooping(true);
                        MainMapActivity.this.mediaPlayer.start();
                    } catch (Exception e) {
                        //ignore
                    }
                } else if (AlertType.REMOVE_FROM_HAND.equals(alert.alertType)) {
                }
            }
        };
    }

    /**
     * Must run on the UI thread. Remote failures are rethrown unchecked so they surface through
     * the map callback.
     */
    public final void configureMap() {
        final UiSettingsWrapper uiSettingsWrapper = mapWrapper.getUiSettings();
        g_2 uiSettings = uiSettingsWrapper.uiSettings;
        if (uiSettings != null) {
            try {
                uiSettings.a.M(false);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
        uiSettingsWrapper.setMapToolbarEnabled(false);
        // uiSettings is read again after setMapToolbarEnabled and is null-checked on every use.
        uiSettings = uiSettingsWrapper.uiSettings;
        if (uiSettings != null) {
            try {
                uiSettings.a.v1(false);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }

        mapWrapper.setOnMarkerClickListener(new MarkerFilter() {
            @Override
            public boolean accept(MarkerWrapper marker) {
                final MarkerProvider object = markers.reverse.get(marker);
                if (object instanceof TrackableObject) {
                    // A second tap on the already selected device goes to its holder's listener; a
                    // first tap, or a device without a listener, goes to showDevice.
                    if (selectedObject != null && selectedObject.equals(object)) {
                        final ViewProvider viewProvider = viewProviders.get(object);
                        MarkerSelectionListener listener = null;
                        if (viewProvider != null) {
                            listener = viewProvider.createHolder(MainMapActivity.this);
                        }
                        if (listener != null) {
                            listener.onMarkerSelected(marker);
                        } else {
                            showDevice((TrackableObject) object);
                        }
                    } else {
                        showDevice((TrackableObject) object);
                    }

                } else if (object instanceof Place) {
                    // Tapping a place hides the selected device's accuracy circle so it is not
                    // drawn with the place.
                    if (selectedAccuracyCircle != null && selectedAccuracyCircle.isVisible()) {
                        selectedAccuracyCircle.remove();
                        selectedAccuracyCircle = null;
                    }
                    checkPlaceProximity((Place) object, true);
                }
                return false;
            }
        });

        mapWrapper.setOnMapLoadedListener(new PlaceInfoAdapter(){

            @Override
            public View getInfoWindow(MarkerWrapper marker) {
                final MarkerProvider object = markers.reverse.get(marker);
                final ViewProvider viewProvider = viewProviders.get(object);
                if (viewProvider != null) {
                    MarkerSelectionListener listener = viewProvider.createHolder(MainMapActivity.this);
                    if (listener != null) {
                        // The holder follows location changes while its window is open; without a
                        // holder, the window is hidden on change.
                        mapWrapper.setOnLocationChangeListener(listener);
                    } else {
                        mapWrapper.setOnLocationChangeListener(MarkerWrapper::hideInfoWindow);
                    }
                    return viewProvider.createView(MainMapActivity.this);
                }
                return null;
            }

            @Override
            public View getInfoContents(MarkerWrapper marker) {
                final MarkerProvider object = markers.reverse.get(marker);
                final ViewProvider viewProvider = viewProviders.get(object);
                if (viewProvider != null) {
                    MarkerSelectionListener listener = viewProvider.createHolder(MainMapActivity.this);
                    if (listener != null) {
                        mapWrapper.setOnLocationChangeListener(listener);
                    } else {
                        mapWrapper.setOnLocationChangeListener(MarkerWrapper::hideInfoWindow);
                    }

                    return viewProvider.getView();
                }
                return null;
            }
        });

        mapControlsView.setVisibility(View.VISIBLE);

        // Unset defaults to 1 (normal). Only 1 and 4 are handled; any other stored value leaves
        // both radio buttons as they are.
        final int mapType = AppPrefs.getInt2("pl.fenlalia.gjd.MAP_TYPE", 1);
        switch (mapType) {
            // normal map
            case 1: {
                normalMapRadioButton.setEnabled(true);
                break;
            }
            // hybrid map
            case 4: {
                hybridMapRadioButton.setEnabled(true);
                break;
            }
        }
    }

    public void removeLocalizable(TrackableObject object) {
        // Drops the cached icon before getMarkerIcon is asked for a new one, then redraws the
        // marker without removing it.
        markerIcons.remove(object.getId());

        final MarkerWrapper marker = markers.forward.get(object);
        if (marker != null) {
            // The info window state is read before the icon change and restored afterwards.
            final boolean showInfo = marker.isInfoWindowShown();
            final BitmapDescriptor descriptor = getMarkerIcon(object);
            marker.setIcon(descriptor);
            if (showInfo) {
                marker.showInfoWindow();
            }
        }
    }


    public void centerOnLatestLocalizable(Boolean result) throws Exception {
        HideMapOverlayListener listener = new HideMapOverlayListener(this);
        final ArrayList<TrackableObject> trackableObjects = new ArrayList<>(GJDApplication.repository.getChildren());
        trackableObjects.addAll(GJDApplication.repository.getGpsTrackers());
        if (trackableObjects.size() >= 1) {
            // Picks the localizable device with the newest location timestamp. The current pick is
            // also replaced whenever it cannot be localized. For example, A(100, not localizable),
            // B(50), C(80) gives B, then C.
            TrackableObject most = trackableObjects.get(0);
            if (trackableObjects.size() > 1) {
                for (TrackableObject object : trackableObjects) {
                    if (object != null && object.canBeLocalized()) {
                        if (most.getLocationTimestamp() < object.getLocationTimestamp() || !most.canBeLocalized()) {
                            most = object;
                        }
                    }
                }
            }
            // The first element may be null or not localizable when it is the only one, so it is
            // checked again here.
            if (most != null && most.canBeLocalized()) {
                final TrackableObject finalMost = most;
                // showDevice is run after a 100 ms delay, and the loading view is hidden in the
                // same step.
                handler.postDelayed(() -> {
                    showDevice(finalMost);
                    loadingView.setVisibility(View.GONE);
                }, 100L);
                return;
            }
        }

        // Places are a camera fallback only without fine location permission; with permission
        // nothing more happens here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!GJDApplication.repository.getPlaces().isEmpty()) {
                if (GJDApplication.repository.getPlaces().size() == 1) {
                    final Place first = (Place) GJDApplication.repository.getPlaces().get(0);
                    // A single place is shown with its radius; several places are fitted into
                    // bounds with no padding.
                    moveCameraToPosition(first.getLocation(), first.radius, listener);
                } else {
                    final BoundsBuilder builder = new BoundsBuilder();
                    for (Place place : GJDApplication.repository.getPlaces()) {
                        builder.include(place.getLocation());
                    }
                    animateCamera((CameraUpdateWrapper.newLatLngBounds(builder, 0)), listener);
                }
            } else {
                loadingView.post(() -> {
                    loadingView.setVisibility(View.GONE);
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // -10017 skips every branch, and only the menu is invalidated.
        if (responseCode != -10017) {
            if (responseCode == -12) {
                resetMap();
                initMap();
            } else if (responseCode == -11 || responseCode == -30) {
                // Long.MIN_VALUE is the default when no id was sent; the lookup result is
                // null-checked before use.
                long id = data.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE);
                TrackableObject object = GJDApplication.repository.getTrackerOrChild(id);
                if (object != null) {
                    // removes all the cached marker icons
                    markerIcons.clear();
                    onItemUpdated(object);
                }
            } else if (responseCode == -24 || responseCode == -25) {
                // data is used without a null check, so these codes must come with an Intent.
                final TrackableObject object = (TrackableObject) data.getParcelableExtra("pl.fenlalia.gjd.LOCALIZABLE");
                clearSelection();
                recentlyAddedId = -2147483648L;
                bottomPanel.setVisibility(View.GONE);
                if (trackerConfigurationDialog != null) {
                    if (trackerConfigurationDialog.dialog.isShowing()) {
                        trackerConfigurationDialog.dialog.dismiss();
                    }
                }
                if (object != null) {
                    j.c.a.c.f.p.s.a(object.getId());
                    if (object instanceof Child) {
                        Child c = (Child) object;
                        // Trackers of a removed child are detached and redrawn so they no longer
                        // point at it.
                        for (GpsTracker tracker : c.getAttachedTrackers()) {
                            tracker.setAttachedToChildId(null);
                            onItemUpdated(tracker);
                        }

                    }
                    if (childListAdapter != null) {
                        // The index is taken before removal so notifyItemRemoved gets the old
                        // position; -1 means the item was not listed.
                        final int position = childListAdapter.items.indexOf(object);
                        childListAdapter.items.remove(object);
                        if (position >= 0) {
                            childListAdapter.notifyItemRemoved(position);
                        }
                    }
                    try {
                        CircleWrapper circleWrapper = accuracyCircles.remove(object);
                        if (circleWrapper != null) {
                            circleWrapper.remove();
                        }
                        // The marker is removed from both directions of the map so the two lookups
                        // stay in step.
                        final Object removedMarker = markers.forward.remove(object);
                        markers.reverse.remove(removedMarker);
                        MarkerWrapper markerWrapper = (MarkerWrapper) removedMarker;
                        if (markerWrapper != null) {
                            markerWrapper.remove();
                        }
                    } catch (NullPointerException e) {
                    }
                    // Once no device is left, all map overlays are cleared.
                    if (!GJDApplication.repository.hasDevices()) {
                        mapWrapper.clear();
                    }
                }
            } else if (responseCode == -26 || responseCode == -29) {
                if (data != null) {
                    TrackableObject localizable = GJDApplication.repository.getTrackerOrChild(
                            data.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", -2147483648L));
                    String action;

                    // The child count of 1 is logged as adding the first relative.
                    if (GJDApplication.repository.getChildren() != null && GJDApplication.repository.getChildren().size() == 1) {
                        action = "add_relative_first";
                    } else {
                        action = "add_relative_next";
                    }

                    AnalyticsHelper.logEvent("MainMapActivity", action, null);

                    if (localizable != null) {
                        recentlyAddedId = localizable.getId();
                        if (childListAdapter != null) {
                            childListAdapter.items.add(localizable);
                            // The index is looked up after adding, so the new row is announced
                            // where it ended up.
                            childListAdapter.notifyItemInserted(childListAdapter.items.indexOf(localizable));
                        }
                        localizable.getPosition();
                    }
                }
            } else if (responseCode == -37) {
                final TrackableObject selected = selectedObject;
                if (selected instanceof GpsTracker) {
                    GpsTracker tracker = (GpsTracker) selected;
                    // A tracker in ERROR is restarted as PROCESSING from 0% so progress starts
                    // over.
                    if (GpsTracker.ConfigurationStatus.ERROR.equals(tracker.getConfigurationStatus())) {
                        tracker.setConfigurationPercentage(0);
                        tracker.setConfigurationStatus(GpsTracker.ConfigurationStatus.PROCESSING);
                    }
                }
            } else if (responseCode == -42) {
                // The first-place dialog is built only when exactly one place exists, and is shown
                // only when that place has a connected object to name.
                if (GJDApplication.repository.getPlaces().size() == 1) {
                    final MessageDialogConfig config = getDialogConfig("placeAdded");
                    final DialogInterface.OnDismissListener dismissListener = this::onLocalizationIntroDismissed;

                    final Place parcel = (Place) GJDApplication.repository.getPlaces().get(0);

                    View promotionDialogLayout = getLayoutInflater().inflate(R.layout.add_first_place_dialog_layout, null, false);
                    Dialog promotionDialog = new AlertDialog.Builder(this).setView(promotionDialogLayout).create();
                    if (parcel != null && !parcel.connectedObjects.isEmpty()) {
                        String string = parcel.name;
                        String circleOwner = parcel.connectedObjects.get(0).name;

                        TextView description = (TextView) promotionDialogLayout.findViewById(R.id.add_first_place_dialog_text_view);
                        Button button = (Button) promotionDialogLayout.findViewById(R.id.add_first_place_dialog_ok_button);

                        description.setText(k0.f(getString(R.string.activity_main_map_add_first_place_dialog_info, circleOwner, string)));
                        button.setOnClickListener(new e0(promotionDialog));
                        promotionDialog.setOnDismissListener(dismissListener);
                        k0.y(promotionDialog, config, null, description, button, null, circleOwner, string);
                    }
                }
                String action;

                // Analytics counts the places after the add, so a count of 1 is logged as the
                // first zone.
                if (GJDApplication.repository.getPlaces() != null && GJDApplication.repository.getPlaces().size() == 1) {
                    action = "add_zone_first";
                } else {
                    action = "add_zone_next";
                }
                AnalyticsHelper.logEvent("MainMapActivity", action, null);

            } else if (responseCode == 50006) {
                Intent intent = new Intent();
                intent.setAction("pl.fenlalia.gjd.ONBOARDING_ONLY");
                // Forwards the onboarding-only result to the caller with a matching action and
                // closes this screen.
                setResult(50006, intent);
                finish();
            } else if (responseCode == -47) {
                k0.E0(this, getDialogConfig("welcomeTour"));
                clearSelection();
            } else if (requestCode == 50002) {
                if (selectedObject != null) {
                    GJDApplication.repository.setTimestamp(selectedObject.getId(), System.currentTimeMillis());
                }
            } else if (requestCode == 41 && responseCode == 0) {
                setResult(-10000);
                finish();
            } else if (requestCode == 42 && responseCode == 0) {
                setResult(-10000);
                finish();
            } else {
                super.onActivityResult(requestCode, responseCode, data);
            }
        }

        // Runs for every result, including -10017, so the menu reflects any change.
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel, then closes the drawer, and leaves only when
        // backNavigationEnabled is set; otherwise it is consumed.
        if (SlidingUpPanelLayout.PanelState.EXPANDED.equals(slidingPanel.getPanelState())) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
        } else {
            if (backNavigationEnabled) {
                super.onBackPressed();
            }
        }
    }
}
