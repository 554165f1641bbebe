package pl.fenlalia.gjd.activity;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.snackbar.Snackbar;
import app.lib.core.ChildLocationTask;
import app.ui.handlers.MainMapLocationHandler;
import app.ui.handlers.MainMapLocationUpdateHandler;
import app.lib.core.handlers.SwitchOffHandler;
import app.listener.DeleteListener;
import app.listener.ViewProvider;
import app.ui.map.CircleOptionsBuilder;
import app.ui.map.CircleWrapper;
import app.ui.map.GoogleMapWrapper;
import app.ui.map.PolylineWrapper;
import app.model.MarkerProvider;
import app.model.TrackableObject;
import app.model.TrackerActivationRequest;
import app.lib.core.net.ResponseCallback;
import app.net.request.LiveTrackingRequest;
import app.lib.core.net.frames.response.BaseResponse;
import app.lib.core.net.frames.response.LocationResponse;
import app.request.LastLocationRequest;
import app.request.LocationDataRequest;
import app.request.SwitchOffRequest;
import app.analytics.AnalyticsHelper;
import app.analytics.AppPrefs;
import app.map.marker.ChildMarkerInfo;
import app.maps.model.GeoPoint;
import app.maps.model.MarkerOptionsBuilder;
import app.maps.model.MarkerWrapper;
import app.util.BiMap;
import app.util.HolderTypes;
import app.util.ImageUtils;

import g.a.b.b.g.j_2;
import j.c.d.t.f;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import m.c.z.k0;
import pl.fenlalia.gjd.Constants;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.Place;
import pl.fenlalia.gjd.communication.frames.response.TrackerLiveTrackingResponse;
import pl.fenlalia.gjd.enums.EventType;
import pl.fenlalia.gjd.service.LiveTrackingService;
import pl.fenlalia.gjd_zwd.R;

@SuppressLint("UseSparseArrays")
public class MainMapActivity extends StartingActivity
        implements DeleteListener {

    /**
     * Each single call on these sets is synchronized; iterating them needs the set's own lock
     * held.
     */
    public static final Set<Long> awaitingLocalizationIds =
            Collections.synchronizedSet(new HashSet<Long>());
    public static final Set<LocationResponse> activeLocations =
            Collections.synchronizedSet(new HashSet<LocationResponse>());
    public static boolean isActive = false;
    public Snackbar accuracySnackbar;
    public long lastLocationCheckTime;
    public TrackableObject selectedItem;
    public TrackableObject pendingItem;
    public CircleWrapper editedPlaceCircle;
    public TextView headerTextView;
    public View locatingView;
    public View loadingView;
    public RecyclerView childrenList;
    public ChildListAdapter childAdapter;
    public TextView acquiredLocationsTextView;
    public TrackerConfigurationDialog trackerConfigurationDialog;
    /**
     * Set once every receiver is registered, so a later resume does not register them a second
     * time.
     */
    public boolean receiversRegistered;
    public BroadcastReceiver localizationReceiver;
    public BroadcastReceiver redrawReceiver;
    public BroadcastReceiver agreementReceiver;
    public BroadcastReceiver newRoutesReceiver;
    public BroadcastReceiver liveTrackingReceiver;
    public BroadcastReceiver forceReloadReceiver;
    public ProgressDialog noLocalizationDialog;
    public final LongSparseArray<LocationResponse> locationsById =
            new LongSparseArray<>();
    public final Map<MarkerProvider, ViewProvider> agreementsByChild =
            new HashMap<>();
    public final Map<MarkerProvider, CircleWrapper> accuracyCircleByItem =
            new HashMap<>();
    public final BiMap<MarkerProvider, MarkerWrapper> markerCache =
            new BiMap<>();
    public m.c.b0.c<Boolean> mapReadySignal = new m.c.b0.c<>();
    public m.c.b0.c<Boolean> markersLoaded = new m.c.b0.c<>();
    public m.c.b0.c<Boolean> locationReadySignal = new m.c.b0.c<>();
    public GoogleMapWrapper mapController = new GoogleMapWrapper();
    public LinkedList<PolylineWrapper> activeRoutes = new LinkedList<>();

    public class ChildViewHolder
            extends HolderTypes.BaseViewHolder {
        public ImageView avatarImageView;
        public TextView nameText;
        public ImageView messageImage;
        public ImageView favouriteImage;
        public View avatarProgress;
        public View avatarBorder;

        public ChildViewHolder(View itemView) {
            super(itemView);
            avatarImageView = itemView.findViewById(R.id.child_item_main_map_avatar_image_view);
            nameText = itemView.findViewById(R.id.child_item_main_map_name_text_view);
            messageImage = itemView.findViewById(R.id.child_item_main_map_msg_image_view);
            favouriteImage = itemView.findViewById(R.id.child_item_main_map_location_favourite_image_view);
            avatarProgress = itemView.findViewById(R.id.child_item_main_map_avatar_progress);
            avatarBorder = itemView.findViewById(R.id.child_item_main_map_avatar_border);
        }
    }

    /**
     * Holds the configuration dialog and its views; refreshTrackerView treats a non-null instance
     * as a dialog already shown.
     */
    public class TrackerConfigurationDialog {
        public Dialog dialog;
        public ProgressBar progressBar;
        public TextView percentageText;
        public TextView phaseDescriptionText;

        public TrackerConfigurationDialog(Dialog dialog,
                                          View popupView) {
            this.dialog = dialog;
            progressBar = popupView.findViewById(
                    R.id.dialog_tracker_configuration_progress_bar);
            percentageText = popupView.findViewById(
                    R.id.dialog_tracker_configuration_percentage_text_view);
            phaseDescriptionText = popupView.findViewById(
                    R.id.dialog_tracker_configuration_phase_description_text_view);
        }
    }

    /**
     * Work runs only when children are loaded, a session token is present and the activity is not
     * finishing.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapController.onResume();
        if (GJDApplication.instance.dataStore.children != null
                && !TextUtils.isEmpty(GJDApplication.instance.dataStore.sessionToken)
                && !isFinishing()) {
            if (!GJDApplication.instance.sessionInitialized) {
                // Set before the work below, so this block runs at most once while the flag stays
                // set, even if a later step throws.
                GJDApplication.instance.sessionInitialized = true;

                if (!receiversRegistered) {
                    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(localizationReceiver, new IntentFilter("pl.fenlalia.gjd.action.REFRESH_LOCATING_CHILD"));
                    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(redrawReceiver, new IntentFilter("pl.fenlalia.gjd.action.REDRAW_CHILDREN_DATA"));
                    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(agreementReceiver, new IntentFilter("pl.fenlalia.gjd.action.CHILD_GOT_LOC_AGREE"));
                    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(newRoutesReceiver, new IntentFilter("pl.fenlalia.gjd.NEW_ROUTES"));
                    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(forceReloadReceiver, new IntentFilter("pl.fenlalia.gjd.FORCE_LOCALIZABLES_RELOAD"));

                    IntentFilter intentFilter = new IntentFilter("pl.fenlalia.gjd.LIVE_TRACKING_INFO");
                    intentFilter.addAction("pl.fenlalia.gjd.LIVE_TRACKING_EXTEND");
                    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(liveTrackingReceiver, intentFilter);

                    receiversRegistered = true;
                }

                if (mapController.isReady()) {
                    // The map is rebuilt only when a location arrived after the last check;
                    // otherwise its content is just refreshed. A map that is not ready is always
                    // rebuilt.
                    if (GJDApplication.instance.dataStore.lastLocationTime > lastLocationCheckTime) {
                        resetMapState();
                        initMap();
                    } else {
                        refreshView();
                    }
                } else {
                    resetMapState();
                    initMap();
                }

                /** TIMER **/
                GJDApplication application = GJDApplication.instance;
                // The previous timer is stopped first, so only one ChildLocationTask schedule
                // runs; the new one fires at once and then every 5000 ms.
                application.stopTimer();
                if (application.dataStore.children != null) {
                    ArrayList<Child> childrenToLocate = new ArrayList<>();
                    // Iterates over a copy, so the shared list can change during the loop without
                    // breaking the iteration.
                    for (Child child : new ArrayList<>(application.dataStore.children)) {
                        if (!child.canBeLocalized()) {
                            childrenToLocate.add(child);
                            j.c.a.c.f.p.s.z(application, child);
                        }
                    }
                    application.timer = new Timer();
                    application.timer.scheduleAtFixedRate(new ChildLocationTask(application, childrenToLocate), 0L, 5000L);
                }
                /** TIMER END**/
            }

            final boolean showForm =
                    f.c().b("show_form");
            final String formAccess = f.c().d("form_access");
            final String formLink = f.c().d("form_link");
            // The form needs both remote values non-empty, the show flag on, and must not have
            // been shown before.
            if (!TextUtils.isEmpty(formAccess)
                    && !TextUtils.isEmpty(formLink)
                    && showForm
                    && !AppPrefs.getBoolean("was_form_shown", false)) {
                final boolean anyChild =
                        !GJDApplication.instance.getChildren().isEmpty();
                final boolean anyTracker =
                        !GJDApplication.instance.getGpsTrackers().isEmpty();
                // 0: every user, 1: tracker owners without children, 2: children owners without trackers
                int ordinal = Constants.FormAccess.valueOf(formAccess).ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal == 2 && anyChild && !anyTracker) {
                            showFormDialog(formLink);
                        }
                    } else if (anyTracker && !anyChild) {
                        showFormDialog(formLink);
                    }
                } else {
                    showFormDialog(formLink);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapController.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapController.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapController.onStop();
    }

    public void onOnboardingDismissed(TrackableObject trackableObject, DialogInterface dialogInterface) {
        showPlaceOnboarding(trackableObject);
    }

    @Override
    public void onItemChanged(long id) {
        TrackableObject item = selectedItem;
        if (item != null && item.getId() == id) {
            GpsTracker tracker = j.c.a.c.f.p.s.w(GJDApplication.instance.getGpsTrackers(), id);
            // The selection is cleared before the tracker is reselected, so the view is rebuilt
            // from the fresh tracker object.
            clearSelection();
            selectLocalizable(tracker);
        }
    }

    public void addPlaceMarker(Place place) {
        BiMap<MarkerProvider, MarkerWrapper> biMap = markerCache;
        GoogleMapWrapper googleMapWrapper = mapController;

        MarkerOptionsBuilder markerOptionsBuilder =
                MarkerOptionsBuilder.create();

        markerOptionsBuilder.setPosition(place.getLocation());
        Bitmap icon = ImageUtils.tintDrawable(this, place.category.getIconResId(),
                j.c.a.c.f.p.s.v(this, R.attr.colorPrimary));

        // Builds the marker's bitmap descriptor; on failure the options are dropped
        j.c.a.c.l.i.g_2 options = markerOptionsBuilder.options;
        if (options != null) {
            try {
                j.c.a.c.l.i.a descriptor;
                try {
                    j.c.a.c.j.m.f descriptorFactory = j_2.f;
                    j.c.a.c.f.p.s.m(descriptorFactory, "IBitmapDescriptorFactory is not initialized");
                    j.c.a.c.g.b wrappedBitmap = descriptorFactory.zza(icon);
                    descriptor = new j.c.a.c.l.i.a(wrappedBitmap);
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
                options.d = descriptor;
            } catch (Exception e) {
                markerOptionsBuilder.options = null;
            }
        }

        boolean placesVisible = AppPrefs.arePlacesVisible();
        j.c.a.c.l.i.g_2 visibleOptions = markerOptionsBuilder.options;
        if (visibleOptions != null) {
            // Marker visibility follows the places preference, as the circles do in
            // drawPlaceCircle; this is skipped when the options were dropped above.
            visibleOptions.h = placesVisible;
        }

        MarkerWrapper marker = googleMapWrapper.addMarker(markerOptionsBuilder);
        // Both directions of the cache are written together, so marker-to-item and item-to-marker
        // lookups stay in step.
        biMap.reverse.put(marker, place);
        biMap.forward.put(place, marker);

        // A place is stored as its own view provider, whereas trackables get a ChildMarkerInfo.
        agreementsByChild.put(place, place);
    }

    public final void loadMarkersWhenMapReady() {
        mapReadySignal.f(this::loadMarkers);
    }

    /**
     * Moves an existing circle to the place's location, keeping its radius and colours; with no
     * circle, creates one and stores it either as the edited circle or in the accuracy circle map.
     */
    public void drawPlaceCircle(Place place, CircleWrapper circle, boolean isEdited) {
        GeoPoint location = place.getLocation();
        if (circle != null) {
            circle.setCenter(location);
        } else {
            GoogleMapWrapper googleMapWrapper = mapController;
            CircleOptionsBuilder circleOptionsBuilder = CircleOptionsBuilder.create();
            j.c.a.c.l.i.e options = circleOptionsBuilder.options;
            if (options != null) {
                options.a = location.toLatLng();
            }
            circleOptionsBuilder.radius(place.radius);
            circleOptionsBuilder.strokeColor(j.c.a.c.f.p.s.v(this, R.attr.placeCircleStokeColor));
            circleOptionsBuilder.strokeWidth(1.0F);
            circleOptionsBuilder.fillColor(j.c.a.c.f.p.s.v(this, R.attr.placeCircleFillColor));
            circleOptionsBuilder.visible(AppPrefs.arePlacesVisible());
            CircleWrapper newCircle = googleMapWrapper.addCircle(circleOptionsBuilder);
            if (isEdited) {
                editedPlaceCircle = newCircle;
            } else {
                // Circles of places that are not being edited go into the accuracy circle map,
                // keyed by the place.
                accuracyCircleByItem.put(place, newCircle);
            }
        }
    }

    public final void loadPlacesWhenMapReady() {
        m.c.b0.c<Boolean> signal = mapReadySignal;
        m.c.p_2 scheduler = m.c.t.b.a.a();
        m.c.x.b.a.a(scheduler, "scheduler is null");
        new m.c.x.e.f.d_2<>(signal, scheduler).d(this::loadPlaces).e();
    }

    @Override
    public Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.activity_main_map_toolbar);
    }

    public void onEventSnackbarClicked(Snackbar snackbar, EventType type, View view) {
        snackbar.dismiss();
        if (!EventType.I_AM_SAFE_INFO.equals(type)) {
            showPendingEvent();
        }
    }

    /**
     * Drops the cached location and, unless the item is already tracked, requests a new one:
     * LastLocationRequest for GPS trackers, LocationDataRequest for everything else.
     */
    public final void removeTracker(TrackableObject tracker, boolean err) {
        locationsById.remove(tracker.getId());

        if (tracker instanceof GpsTracker) {
            GpsTracker gpsTracker = (GpsTracker) tracker;
            if (!GJDApplication.instance.isTracking(gpsTracker.getId())) {
                sendRequest(new LastLocationRequest(gpsTracker.getId()), new MainMapLocationUpdateHandler(this), err);
            }
        } else {
            long childId = tracker.getId();
            if (!GJDApplication.instance.isTracking(childId)) {
                sendRequest(new LocationDataRequest(childId), new MainMapLocationHandler(this), err);
            }
        }

        // Marked as tracking only after the isTracking checks above, so a request goes out just
        // for items not already tracked; moving this line earlier would suppress every request.
        GJDApplication.instance.setTrackingState(tracker.getId(), true);
        childrenList.getAdapter().notifyDataSetChanged();
        refreshSelectedItemActions();
        j.c.a.c.f.p.s.c(tracker.getId());
        long id = tracker.getId();
        // The notification id is the absolute item id narrowed to int, so -42 and 42 both give 42,
        // and only the low 32 bits of the absolute value are kept.
        j.c.a.c.f.p.s.r().cancel("pl.fenlalia.gjd.AWAITING_LOC_AGREEMENT_NOTIFICATION_ID_TAG",
                (int) Math.abs(id));
    }

    public void onSwitchOffConfirmed(DialogInterface dialogInterface, int which) {
        // Only the positive button sends the request, and selectedItem must be set at that point.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            sendRequest(new SwitchOffRequest(selectedItem.getId()), new SwitchOffHandler(this), true);
        }
    }

    /**
     * The locating view is hidden only once nothing is being located, and the item's tracking
     * state is cleared only when not locating all.
     */
    public final void onLocalizationResult(LocationResponse location) {
        TrackableObject item = GJDApplication.instance.getLocalizable(location.localizableId);
        applyLocation(location);
        if (!GJDApplication.instance.isLocatingAny()) {
            locatingView.setVisibility(View.GONE);
        }
        if (!GJDApplication.instance.isLocatingAll()) {
            GJDApplication.instance.setTrackingState(item.getId(), false);
            ChildListAdapter adapter = this.childAdapter;
            adapter.notifyItemChanged(adapter.items.indexOf(item));
        }
        if (location.finalResult) {
            // The counter grows on every final result, failed ones included.
            AppPrefs.putInt("successful_locations_count", AppPrefs.getInt("successful_locations_count", 0) + 1);
            // The position is read after applyLocation has run, so the first/next label reflects
            // the item with this result already applied.
            AnalyticsHelper.logEvent("MainMapActivity", item instanceof GpsTracker ? "location_gps" : "location_msisdn",
                    item.getPosition() != null ? "next" : "first");
            // Failed and improving gives final_failed_improving, failed alone gives final_failed,
            // anything else gives final_success.
            AnalyticsHelper.logEvent("MainMapActivity", "localization",
                    location.isFailed() ? location.improving ? "final_failed_improving" : "final_failed" : "final_success");
        }
    }

    public void requestLiveTracking(TrackerActivationRequest request) {
        sendRequest(new LiveTrackingRequest(request), new ResponseCallback() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                TrackerLiveTrackingResponse response = (TrackerLiveTrackingResponse) baseResponse;
                // Only the first tracker entry of the response is read; an empty list throws here.
                Long trackerId = response.trackers.get(0).id;
                String status = response.trackers.get(0).status;
                if (TrackerLiveTrackingResponse.Status.SUCCESS.name().equalsIgnoreCase(status)) {
                    GJDApplication.instance.getGpsTracker(trackerId).setLiveTrackingStatus(request.trackers.get(0).enabled);
                    MainMapActivity.onLiveTrackingChanged(MainMapActivity.this);
                    if (!GJDApplication.instance.getGpsTracker(trackerId).getLiveTrackingStatus()) {
                        // Disabling drops the expiry, and the service is stopped only once no
                        // tracker has an expiry left.
                        GJDApplication.instance.liveTrackingExpirations.remove(trackerId);
                        if (GJDApplication.instance.liveTrackingExpirations.isEmpty() && LiveTrackingService.isRunning) {
                            MainMapActivity.this.stopService(new Intent(MainMapActivity.this, LiveTrackingService.class));
                        }
                    } else {
                        // Enabling records an expiry one minute ahead (now + 60000 ms) and starts
                        // the service only if it is not already running.
                        GJDApplication.instance.liveTrackingExpirations.put(trackerId, System.currentTimeMillis() + 60000L);
                        if (!LiveTrackingService.isRunning) {
                            MainMapActivity.this.startService(new Intent(MainMapActivity.this,
                                    LiveTrackingService.class));
                        }
                    }
                } else if (TrackerLiveTrackingResponse.Status.ERROR.name().equalsIgnoreCase(status)) {
                    k0.F0(MainMapActivity.this, null, response.trackers.get(0).message);
                }
            }
        }, false);
        // Set right after sending, before any response arrives: the tracker when enabling, null
        // when disabling. Only the first tracker of the request is looked at.
        pendingItem = request.trackers.get(0).enabled
                ? GJDApplication.instance.getGpsTracker(Long.valueOf(request.trackers.get(0).id).longValue())
                : null;
    }

    /**
     * Children come first, then trackers, in one list that also feeds the adapter. Every item gets
     * a ChildMarkerInfo, but only items with a position get a map marker.
     */
    public void loadMarkers(Boolean isMapReady) throws Exception {
        ArrayList<TrackableObject> children = new ArrayList<>();
        children.addAll(GJDApplication.instance.getChildren());
        children.addAll(GJDApplication.instance.getGpsTrackers());

        for (TrackableObject trackable : children) {
            agreementsByChild.put(trackable, new ChildMarkerInfo(this, trackable));
            if (trackable.getPosition() != null) {
                BiMap<MarkerProvider, MarkerWrapper> biMap = markerCache;
                MarkerWrapper marker = mapController.addMarker(trackable.getMarkerOptions(this, getMarkerIcon(trackable)));
                biMap.reverse.put(marker, trackable);
                biMap.forward.put(trackable, marker);
            }
        }
        // Each call replaces the adapter with a new one built from this list.
        ChildListAdapter adapter = childAdapter = new ChildListAdapter(children);
        childrenList.setAdapter(adapter);

        // Signalled last, after markers and the adapter are in place.
        markersLoaded.onSuccess(Boolean.TRUE);
    }

    /**
     * Brings the item's marker forward, shows tracker state (configuration dialog, no-location
     * dialog or upsell), then animates the accuracy circle if one exists and the preference allows
     * it.
     */
    public final void refreshTrackerView(final TrackableObject trackable) {
        final MarkerWrapper marker = markerCache.forward.get(trackable);
        if (marker != null && marker.isValid()) {
            marker.showInfoWindow();
            // A z index of 2 draws the selected marker above the others.
            marker.setZIndex(2);
        }

        refreshSelectedItemActions();

        if (trackable instanceof GpsTracker) {
            final GpsTracker tracker = (GpsTracker) trackable;

            if (GpsTracker.ConfigurationStatus.ERROR.equals(tracker.getConfigurationStatus())
                    || tracker.accessGranted()) {

                if (!tracker.canBeLocalized()) {
                    if (GpsTracker.ConfigurationStatus.ERROR.equals(tracker.getConfigurationStatus())) {
                        if (trackerConfigurationDialog != null) {
                            trackerConfigurationDialog.dialog.dismiss();
                        }
                    } else {
                        if (trackerConfigurationDialog == null) {
                            showTrackerConfigurationDialog(tracker);
                        }
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                    if (tracker.getPosition() == null) {
                        // Any open dialog is dismissed before a new one is shown, so at most one
                        // no-location dialog is kept.
                        if (noLocalizationDialog != null) {
                            noLocalizationDialog.dismiss();
                            noLocalizationDialog = null;
                        }
                        noLocalizationDialog = new ProgressDialog(this);
                        noLocalizationDialog.setTitle(
                                getString(R.string.activity_mainMap_noLocalization_header));
                        noLocalizationDialog.setMessage(
                                getString(R.string.activity_mainMap_noLocalization_message));
                        noLocalizationDialog.show();
                    } else if (noLocalizationDialog != null) {
                        noLocalizationDialog.dismiss();
                        noLocalizationDialog = null;
                    }
                }
            } else {
                showUpsellForTracker(tracker);
            }
        }

        final CircleWrapper circle = accuracyCircleByItem.get(trackable);
        // Animates values 0 to 100 over 1000 ms after a 100 ms delay; each frame goes to
        // onAccuracyAnimationUpdate.
        if (AppPrefs.isAccuracyCircleVisible() && circle != null) {
            ValueAnimator valueAnimator = new ValueAnimator();
            valueAnimator.setRepeatCount(0);
            valueAnimator.setIntValues(0, 100);
            valueAnimator.setDuration(1000L);
            valueAnimator.setStartDelay(100L);
            valueAnimator.setEvaluator(new IntEvaluator());
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(animation -> onAccuracyAnimationUpdate(circle, trackable, animation));
            valueAnimator.start();
        }
    }

    public void loadPlaces(Boolean isMapReady) throws Exception {
        ArrayList<Place> places = GJDApplication.instance.getPlaces();
        if (places != null) {
            for (Place place : places) {
                if (place != null && place.latitude != null && place.longitude != null) {
                    // A negative radius is clamped to 0 before the circle is drawn.
                    if (place.radius < 0) {
                        place.radius = 0;
                    }
                    // Markers are posted to the UI thread, while circles are added on the calling
                    // thread; when this runs off the UI thread, the signal below can fire before
                    // those markers exist.
                    runOnUiThread(() -> addPlaceMarker(place));
                    addPlaceCircle(place, false);
                }
            }
        }
        locationReadySignal.onSuccess(Boolean.TRUE);
    }

    /**
     * Coordinates and their details are copied only when the response has a latitude; the marker
     * info is refreshed, or created when missing, in either case.
     */
    public final void applyLocation(LocationResponse location) {
        TrackableObject item = GJDApplication.instance.getLocalizable(location.localizableId);
        if (item != null) {
            Double latitude = location.latitude;
            if (latitude != null) {
                item.setLatLng(latitude, location.longitude);
                item.setLocationDate(location.locationDate);
                item.setLocationTimestamp(location.locationTimestamp);
                item.setLocationDescription(location.description);
                item.setLocationShortDescription(location.shortDescription);
                Integer accuracy = location.accuracy;
                // A missing accuracy is stored as -1.
                item.setLocationAccuracy(accuracy == null ? Integer.valueOf(-1) : accuracy);
                item.setLocationSource(location.source);
            }
            ViewProvider markerInfo = agreementsByChild.get(item);
            if (markerInfo != null && markerInfo instanceof ChildMarkerInfo) {
                ((ChildMarkerInfo) markerInfo).refresh();
            } else {
                ChildMarkerInfo childMarkerInfo = new ChildMarkerInfo(this, item);
                agreementsByChild.put(item, childMarkerInfo);
            }
            refreshAccuracyCircle(item);
            TrackableObject selected = selectedItem;
            refreshMarker(item, selected != null && location.localizableId == selected.getId());
            // The selection is updated only for a response with coordinates that belongs to the
            // selected item.
            if (location.latitude != null) {
                TrackableObject current = selectedItem;
                if (current != null && location.localizableId == current.getId()) {
                    updateSelection(false);
                }
            }
        }
        childAdapter.refreshItem(item);
    }

    /**
     * With no selection every action is disabled; a tracker without granted access lets only the
     * edit action through to handleActionSelected.
     */
    public boolean isActionEnabled(int actionId) {
        if (selectedItem == null) {
            return false;
        }

        if (selectedItem instanceof GpsTracker && !((GpsTracker) selectedItem).accessGranted()) {
            return actionId == R.id.localizable_actions_edit ? handleActionSelected(actionId) : false;
        }

        return handleActionSelected(actionId);
    }
}
