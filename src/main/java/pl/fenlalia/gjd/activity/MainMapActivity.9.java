package pl.fenlalia.gjd.activity;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import app.ui.handlers.MainMapActivityAccessor;
import app.ui.handlers.MainMapOpenTrackerHandler;
import app.ui.handlers.MainMapLocationHandler;
import app.ui.handlers.MapDistanceListener;
import app.ui.handlers.MapStringTypeToken;
import app.model.MarkerProvider;
import app.model.TrackableObject;
import app.model2.LocationRequest;
import app.listener.DeleteListener;
import app.listener.ViewProvider;
import app.ui.map.GoogleMapWrapper;
import app.ui.map.CircleWrapper;
import app.maps.model.MarkerWrapper;
import app.maps.model.BitmapDescriptor;
import app.maps.model.MarkerOptionsBuilder;
import app.util.BiMap;
import app.util.HolderTypes;
import app.util.ImageUtils;
import app.analytics.AnalyticsHelper;
import app.analytics.AppPrefs;
import app.analytics.ImageCache;
import app.ui.upsell.UpsellScreenHandler;
import app.map.marker.ChildLocatingMarkerInfo;
import app.request.LocalizableRequest;
import app.request.ConfigRequest;
import app.request.LocationDataRequest;

import g.a.b.b.g.j_2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import m.c.z.k0;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.Place;
import pl.fenlalia.gjd.beans.UpsellSchema;
import pl.fenlalia.gjd.enums.LocalizableType;
import pl.fenlalia.gjd.enums.LocationRequestStatusEnum;
import pl.fenlalia.gjd.enums.UpsellScreen;
import pl.fenlalia.gjd_zwd.R;

public class MainMapActivity extends StartingActivity implements DeleteListener {

    /**
     * These sets are filled elsewhere and drained by refreshView. Collections.synchronizedSet only
     * guards single calls, so any loop over one must hold that set's own lock, as refreshView
     * does.
     */
    public static final Set<Place> knownPlaces = Collections.synchronizedSet(new HashSet());
    public static final Set<Long> awaitingLocalizationIds = Collections.synchronizedSet(new HashSet());
    public static final Set<LocationRequest> activeLocations = Collections.synchronizedSet(new HashSet<>());

    public final LongSparseArray<LocationRequest> locationsById = new LongSparseArray<>();
    public final Map<MarkerProvider, ViewProvider> agreementsByChild = new HashMap();
    public final Map<MarkerProvider, CircleWrapper> accuracyCircleByItem = new HashMap<>();
    public final BiMap<MarkerProvider, MarkerWrapper> markerCache = new BiMap<>();

    public GoogleMapWrapper mapController = new GoogleMapWrapper();

    public ChildListAdapter childAdapter;
    public TextView pedometerValue;

    public Snackbar accuracySnackbar;
    public long lastLocationCheckTime;

    public RecyclerView childrenList;
    public TextView tipTitleText;
    public TextView tipContentText;

    public Button tipActionButton;
    public boolean isMapReady = true;
    public m.c.b0.c<Boolean> markersLoaded = new m.c.b0.c<>();

    /**
     * Integer.MIN_VALUE means no tracker is waiting to be focused. refreshView tests it with > and
     * resets it after focusing.
     */
    public long lastTrackerId = Integer.MIN_VALUE;

    public View emptyStateView;

    public View noChildrenLayout;

    public View bottomPanel;

    public TrackableObject selectedItem;
    public final Handler delayHandler = new Handler();
    public MarkerWrapper selectedMarker;

    /**
     * Views are looked up once per holder and reused when it is rebound.
     */
    public class ChildViewHolder extends HolderTypes.BaseViewHolder {
        public ImageView avatarImage;
        public View avatarProgress;
        public View avatarBorder;
        public TextView nameText;
        public ImageView messageImage;
        public ImageView favouriteImage;

        public ChildViewHolder(View view) {
            super(view);
            avatarImage = (ImageView) view.findViewById(pl.fenlalia.gjd_zwd.R.id.child_item_main_map_avatar_image_view);
            nameText = (TextView) view.findViewById(pl.fenlalia.gjd_zwd.R.id.child_item_main_map_name_text_view);
            messageImage = (ImageView) view.findViewById(pl.fenlalia.gjd_zwd.R.id.child_item_main_map_msg_image_view);
            favouriteImage = (ImageView) view.findViewById(pl.fenlalia.gjd_zwd.R.id.child_item_main_map_location_favourite_image_view);
            avatarProgress = view.findViewById(pl.fenlalia.gjd_zwd.R.id.child_item_main_map_avatar_progress);
            avatarBorder = view.findViewById(pl.fenlalia.gjd_zwd.R.id.child_item_main_map_avatar_border);
        }
    }

    public class ActionButtonsHolder {
        public TextView actionText;
        public TextView titleTextView;
        public View divider;
        public TextView distanceText;
        public TextView ageText;
        public View divider2;
        public TextView batteryText;
        public ImageView iconImage;
        public ProgressBar progressBar;
        public TextView subtitleTextView;

        public TextView batteryView;
        public TextView accuracyText;
        public TextView accuracyView;
    }

    public class EmptyReceiver extends BroadcastReceiver {

        public EmptyReceiver(MainMapActivityAccessor accessor) {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }


    public class LocationReceiver extends BroadcastReceiver {

        public LocationReceiver(MainMapActivityAccessor accessor) {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The request arrives as a serializable extra under this key.
            LocationRequest locationRequest = (LocationRequest) intent.getSerializableExtra("pl.fenlalia.gjd.LOCATION");
            handleLocationUpdate(MainMapActivity.this, locationRequest);
        }
    }

    public BroadcastReceiver localizationReceiver;

    /**
     * While true, refreshView reloads the activity instead of refreshing in place.
     */
    public static boolean isActive = false;

    public final void refreshView() {
        if (GJDApplication.instance2.hasDevices()) {
            noChildrenLayout.setVisibility(View.GONE);

            if (GJDApplication.instance2.hasDevices()) {
                childrenList.setVisibility(View.VISIBLE);
            } else {
                childrenList.setVisibility(View.GONE);
            }

            // When isActive is set, the activity reloads and everything below is skipped,
            // including hiding the empty state and setting the map click listener.
            if (isActive) {
                reloadActivity();
                return;
            }

            // The runnable reposts itself every 60 000 ms, so each call that reaches here starts a
            // chain that runs once a minute. Items located within the last day
            // (AlarmManager.INTERVAL_DAY, 86 400 000 ms) go to removeLocalizable and have their
            // row redrawn. A location 2 hours old (7 200 000 ms) qualifies; one 25 hours old does
            // not.
            delayHandler.post(new Runnable() {
                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis();
                    for (Child child : GJDApplication.instance2.getChildren()) {
                        if (currentTime - child.getLocationTimestamp() < AlarmManager.INTERVAL_DAY) {
                            removeLocalizable(child);
                            childAdapter.notifyItemChanged(childAdapter.items.indexOf(child));
                        }
                    }

                    for (GpsTracker tracker : GJDApplication.instance2.getGpsTrackers()) {
                        if (currentTime - tracker.getLocationTimestamp() < AlarmManager.INTERVAL_DAY) {
                            removeLocalizable(tracker);
                            childAdapter.notifyItemChanged(childAdapter.items.indexOf(tracker));
                        }
                    }

                    // refresh the info window of the selected item if it is open
                    if (selectedItem != null) {
                        MarkerWrapper selectedMarker = markerCache.get(selectedItem);
                        if (selectedMarker != null && selectedMarker.isValid() && selectedMarker.isInfoWindowShown()) {
                            selectedMarker.hideInfoWindow();
                            selectedMarker.showInfoWindow();
                        }
                    }

                    delayHandler.postDelayed(this, 60 * 1000);
                }
            });

            // Each queued place has its accuracy circle removed. Its marker is then moved and
            // re-tinted, created, or removed if the app no longer lists the place. The set is
            // cleared inside the same lock, so an add from another thread waits and is not cleared
            // unseen.
            synchronized (knownPlaces) {
                for (Place place : knownPlaces) {
                    if (place == null) {
                        continue;
                    }
                    CircleWrapper circle = accuracyCircleByItem.remove(place);
                    if (circle != null) {
                        circle.remove();
                    }
                    if (GJDApplication.instance2.getPlaces().contains(place)) {
                        MarkerWrapper marker = markerCache.forward.get(place);
                        if (marker != null && marker.isValid()) {
                            marker.setPosition(place.getLocation());

                            Bitmap homeIcon = ImageUtils.tintDrawable(this, place.category.getIconResId(),
                                    j.c.a.c.f.p.s.v(this, R.attr.colorPrimary));
                            marker.setIcon(new BitmapDescriptor(homeIcon));
                        } else {
                            Bitmap homeIcon = ImageUtils.tintDrawable(this, place.category.mIconResId,
                                    j.c.a.c.f.p.s.v(this, R.attr.colorPrimary));
                            MarkerOptionsBuilder builder = MarkerOptionsBuilder.create();
                            builder.position(place.getLocation());
                            j.c.a.c.l.i.g_2 options = builder.options;
                            if (options != null) {
                                // icon is built from the bitmap through the maps descriptor factory
                                try {
                                    j.c.a.c.l.i.a descriptor;
                                    try {
                                        j.c.a.c.j.m.f factory = j_2.f;
                                        // This throws if the descriptor factory is not
                                        // initialized; the outer catch turns that into cleared
                                        // options.
                                        j.c.a.c.f.p.s.m(factory, "IBitmapDescriptorFactory is not initialized");
                                        j.c.a.c.g.b wrappedBitmap = factory.zza(homeIcon);
                                        descriptor = new j.c.a.c.l.i.a(wrappedBitmap);
                                    } catch (RemoteException e) {
                                        // RemoteException is checked, so it is rethrown unchecked
                                        // and lands in the outer catch. That catch drops the
                                        // options instead of failing the refresh.
                                        throw new RuntimeRemoteException(e);
                                    }
                                    options.d = descriptor;
                                } catch (Exception e) {
                                    builder.options = null;
                                }
                            }
                            MarkerWrapper newMarker = mapController.addMarker(builder);
                            // Both directions of the marker cache are written together so that
                            // lookups by place and by marker agree. The removal branch below
                            // clears both as well.
                            markerCache.backward.put(newMarker, place);
                            markerCache.forward.put(place, newMarker);
                            // The place serves as its own info-window view provider.
                            agreementsByChild.put(place, place);
                        }
                        checkPlaceProximity(place, false);
                    } else {
                        try {
                            MarkerWrapper m = markerCache.forward.remove(place);
                            markerCache.backward.remove(m);
                            if (m != null) {
                                m.remove();
                            }
                        } catch (NullPointerException e) {
                            // ignore
                        }
                    }
                }
                knownPlaces.clear();
            }

            // This holds the activeLocations lock while awaitingLocalizationIds.remove takes that
            // set's lock, so any code locking both must take them in this order. It must also run
            // before the awaitingLocalizationIds loop, so that a request applied here is not
            // refreshed a second time there.
            synchronized (activeLocations) {
                for (LocationRequest locationRequest : activeLocations) {
                    if (locationRequest != null) {
                        updateLocationState(locationRequest);
                        awaitingLocalizationIds.remove(locationRequest.requestNumber);
                    }
                }
                activeLocations.clear();
            }

            synchronized (awaitingLocalizationIds) {
                for (Long id : awaitingLocalizationIds) {
                    if (id != null) {
                        TrackableObject trackable = GJDApplication.instance2.getTrackerOrChild(id);
                        if (trackable != null) {
                            if (trackable instanceof GpsTracker) {
                                onItemUpdated(trackable);
                            }
                            onItemUpdated(trackable);
                        }
                    }
                }
                awaitingLocalizationIds.clear();
            }
            lastLocationCheckTime = System.currentTimeMillis();

            // Dynamic shortcuts need API 25 (N_MR1). They are rebuilt from scratch on each refresh
            // with child ids as shortcut ids. An empty list removes them all, so children that can
            // no longer be localized lose their shortcut.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                ArrayList<ShortcutInfo> timestampShortcuts = new ArrayList<>();
                for (Child child : GJDApplication.instance2.getChildren()) {
                    if (child.canBeLocalized()) {
                        // The shortcut goes through SplashActivity with the same action and ID
                        // extra that the intent branch below reads back.
                        Intent localizeIntent = new Intent(this, SplashActivity.class);
                        localizeIntent.setAction("pl.fenlalia.gjd.LOCALIZE");
                        localizeIntent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", child.getId());

                        String shortcutId = String.valueOf(child.getId());
                        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(this, shortcutId);
                        builder.setShortLabel(child.getName());
                        builder.setIntent(localizeIntent);
                        Bitmap avatar = ImageCache.Holder.INSTANCE.getAvatar(child.getId());
                        if (avatar != null) {
                            builder.setIcon(Icon.createWithBitmap(avatar));
                        } else {
                            builder.setIcon(Icon.createWithResource(this, R.drawable.ic_localize));
                        }
                        timestampShortcuts.add(builder.build());

                        // The check comes after adding, so the list stops exactly at the limit;
                        // with a limit of 4 the loop ends after the fourth shortcut.
                        if (timestampShortcuts.size() >= shortcutManager.getMaxShortcutCountPerActivity()) {
                            break;
                        }
                    }
                }
                if (!timestampShortcuts.isEmpty()) {
                    shortcutManager.setDynamicShortcuts(timestampShortcuts);
                } else {
                    shortcutManager.removeAllDynamicShortcuts();
                }
            }

            Intent intent = getIntent();
            // handled starts true and is reset only in the fallback branches. A route link without
            // a key still counts as handled even though no request is made.
            boolean handled = false;
            if (intent != null) {
                intent.getAction();
                handled = true;
                if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
                    if (getString(R.string.sms_map_link_host).equals(intent.getData().getHost())) {
                        String dataStr = intent.getDataString();
                        // This is a substring match: the link is a personal tracker if it contains
                        // any listed tracker id, otherwise it stays a mobile station.
                        String[] trackerList = getResources().getStringArray(R.array.sms_map_link_tracker_list);
                        LocalizableType type = LocalizableType.MOBILE_STATION;
                        for (String trackerId : trackerList) {
                            if (dataStr.contains(trackerId)) {
                                type = LocalizableType.PERSONAL_TRACKER;
                                break;
                            }
                        }
                        String value = intent.getData().getLastPathSegment();
                        executeRequest(new LocalizableRequest(value, type), new MapDistanceListener(this), true);
                    } else if (intent.getData().toString().contains(getString(R.string.bdr_route_link))) {
                        String bdrTrackerKey = intent.getData().getQueryParameter("key");
                        if (bdrTrackerKey != null) {
                            executeRequest(new ConfigRequest(bdrTrackerKey), new MainMapOpenTrackerHandler(this), true);
                        }
                    } else {
                        handled = false;
                    }
                } else if (intent.hasExtra("payload")) {
                    try {
                        String payloadString = intent.getStringExtra("payload");
                        // A payload that yields no map, or a screen value that is not exactly an
                        // UpsellScreen name, throws inside the try. The catch then leaves the
                        // intent unhandled.
                        Map params = (Map) new Gson().fromJson(payloadString, new MapStringTypeToken(this).getType());
                        if (params.containsKey("screen")) {
                            UpsellScreen screen = UpsellScreen.valueOf((String) params.get("screen"));
                            new UpsellScreenHandler(this, null).openUpsellScreen(screen);
                        }
                    } catch (Exception e) {
                        handled = false;
                    }
                } else if (intent.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE) > 0) {
                    long requestId = intent.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE);
                    refreshItemById(requestId);
                    if (intent.getBooleanExtra("pl.fenlalia.gjd.FROM_NOTIFICATION", false)) {
                        LocationRequest request = GJDApplication.instance2.getCallback(requestId);
                        if (request != null) {
                            // not confirmed when entering from notification
                            request.confirmed = false;
                            updateLocationState(request);
                        }
                    } else if ("pl.fenlalia.gjd.LOCALIZE".equals(intent.getAction())
                            && !GJDApplication.instance2.isTracking(requestId)) {
                        executeRequest(new LocationDataRequest(requestId), new MainMapLocationHandler(this), true);
                    }
                } else if (intent.hasExtra("query")) {
                    String query = intent.getStringExtra("query");
                    for (Child child : GJDApplication.instance2.getChildren()) {
                        // The match is exact and case-sensitive, and only the first matching child
                        // is used.
                        if (child.getName().equals(query)) {
                            refreshItemById(child.getId());
                            removeTracker(child, true);
                            break;
                        }
                    }
                } else if ("pl.fenlalia.gjd.PUSH_NOTIFICATION".equals(intent.getAction())
                        || "PUSH_WITH_MESSAGE".equals(intent.getStringExtra("ACTION"))) {
                    k0.F0(this, intent.getStringExtra("title"), intent.getStringExtra("message"));
                } else {
                    handled = false;
                }
            }

            // Clearing the intent keeps the same deep link or extra from being acted on again on a
            // later refresh.
            if (handled) {
                setIntent(null);
                emptyStateView.setVisibility(View.GONE);
            } else {
                // A pending tracker is focused only when isMapReady holds. isMapReady is then set
                // true either way, so a tracker skipped now is focused on the next refresh.
                long trackerId = lastTrackerId;
                if (trackerId > Integer.MIN_VALUE) {
                    if (isMapReady) {
                        refreshItemById(trackerId);
                        lastTrackerId = Integer.MIN_VALUE;
                        emptyStateView.setVisibility(View.GONE);
                    }
                    isMapReady = true;
                } else {
                    m.c.b0.c<Boolean> loaded = markersLoaded;
                    m.c.p_2 scheduler = m.c.a0.a.a_4;
                    m.c.x.b.a.a(scheduler, "scheduler is null");
                    new m.c.x.e.f.d_2<>(loaded, scheduler).d(this::centerOnLatestLocalizable).e();
                }
            }
        } else {
            startActivityForResult(new Intent(this, AddChildActivity.class), 42);
        }
        // This is reached on every path except the isActive reload, including the no-devices case.
        emptyStateView.setVisibility(View.GONE);

        if (mapController != null) {
            // Tapping the empty map clears the selection; the listener is set again on each
            // refresh.
            mapController.setOnMapClickListener(latLng -> clearSelection());
        }
    }

    /**
     * This does nothing until the map is ready, and nothing for a null request. Throughout,
     * requestNumber doubles as the child or tracker id.
     */
    public final void updateLocationState(LocationRequest locationRequest) {
        if (mapController.isReady()) {
            if (locationRequest == null) {
                return;
            }
            LocationRequestStatusEnum status = locationRequest.status;
            TrackableObject trackerOrChild;
            long childId = locationRequest.requestNumber;
            trackerOrChild = GJDApplication.instance2.getTrackerOrChild(childId);

            if (trackerOrChild != null) {
                // With no expiresAt, or while a tip is already showing, the accuracy snackbar is
                // offered instead of a tip. It needs both the upsell schema and updatedAt.
                if (locationRequest.expiresAt == null || bottomPanel.getVisibility() == View.VISIBLE) {
                    if (GJDApplication.instance2.upsellSchema != null && locationRequest.updatedAt != null) {
                        // Only one accuracy snackbar is kept in the field; the earlier one is
                        // handled and dropped before a new one replaces it.
                        if (accuracySnackbar != null && !accuracySnackbar.h()) {
                            accuracySnackbar.a(3);
                            accuracySnackbar = null;
                        }
                        accuracySnackbar = k0.q0(childrenList, R.string.activity_mainMap_localizationAccuracy_snackbar_message, R.string.enable);
                        accuracySnackbar.k(R.string.enable, view -> openUpsellInfo(locationRequest, view));
                        accuracySnackbar.n();
                    }
                } else {
                    // expiresAt serves as the tip id. Unboxing cannot meet null here because a
                    // null value went to the branch above.
                    long tipId = locationRequest.expiresAt;
                    if (AppPrefs.getBoolean2("pl.fenlalia.gjd.SETTINGS_SHOW_TIPS", true) && GJDApplication.instance2.upsellSchema != null) {
                        AnalyticsHelper.logEvent("tips", "shown", String.valueOf(tipId));
                        UpsellSchema.Tip tip = UpsellSchema.findById(GJDApplication.instance2.upsellSchema.tips, tipId);
                        if (tip == null || TextUtils.isEmpty(k0.f(tip.buttonText))) {
                            tipActionButton.setVisibility(View.GONE);
                            // This reads the tip id stored as the panel's tag when a tip was
                            // shown.
                            bottomPanel.setOnClickListener(view -> AnalyticsHelper.logEvent("tips", "view_clicked_no_action",
                                    String.valueOf(((Long) bottomPanel.getTag()).longValue())));
                        } else {
                            tipActionButton.setText(k0.f(tip.buttonText));
                            tipActionButton.setVisibility(View.VISIBLE);
                            tipActionButton.setOnClickListener(new UpsellScreenHandler(this, tip));
                            bottomPanel.setOnClickListener(new UpsellScreenHandler(this, tip, "view_clicked"));
                            if (!TextUtils.isEmpty(k0.f(tip.title))) {
                                tipTitleText.setVisibility(View.VISIBLE);
                                tipTitleText.setText(k0.f(tip.title));
                            } else {
                                tipTitleText.setVisibility(View.GONE);
                            }
                            tipTitleText.setVisibility(View.GONE);

                            String content = k0.f(tip.content).toString();
                            // With no children, a fixed string replaces the placeholder. Otherwise
                            // it becomes the selected item's name, or a random child's name if
                            // nothing is selected. For example, "Where is %child_name%?" becomes
                            // "Where is " followed by the selected item's name.
                            if (content.contains("%child_name%")) {
                                String str;
                                if (GJDApplication.instance2.getChildren().isEmpty()) {
                                    str = getString(R.string.activity_add_to_service_phone_title);
                                } else {
                                    TrackableObject selected = selectedItem;
                                    str = selected != null ? selected.getName()
                                            : ((Child) GJDApplication.instance2.getChildren()
                                            .get(new Random().nextInt(GJDApplication.instance2.getChildren().size()))).getName();
                                }

                                content = content.replace("%child_name%", str);
                            }

                            tipContentText.setText(content);

                            // The tip id is kept as the panel's tag for click logging.
                            bottomPanel.setTag(Long.valueOf(tipId));
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Any status other than the three named ones reaches the last branch, which also
                // clears the tracking flag unless live tracking is on.
                if (LocationRequestStatusEnum.LOCATED_FINAL_LOCATION.equals(status)) {
                    onLocalizationResult(locationRequest);
                } else if (LocationRequestStatusEnum.LOCATED_WAITING_ASYNC.equals(status)) {
                    applyLocalizationUpdate(locationRequest);
                } else if (LocationRequestStatusEnum.WAITING_ASYNC.equals(status)) {
                    if (!TextUtils.isEmpty(locationRequest.provider) && !TextUtils.isEmpty(locationRequest.phone)) {
                        TrackableObject item = GJDApplication.instance2.getTrackerOrChild(locationRequest.requestNumber);
                        MarkerWrapper marker = markerCache.get(item);
                        if (marker != null && marker.isValid()) {
                            boolean shown = marker.isInfoWindowShown();
                            // The marker's info-window content is swapped for a locating view
                            // naming the provider, and redrawn only if it was open.
                            agreementsByChild.put(item, new ChildLocatingMarkerInfo(item, locationRequest.provider, null));
                            if (shown) {
                                marker.hideInfoWindow();
                                marker.showInfoWindow();
                            }
                        }
                    }
                } else {
                    TrackableObject item = GJDApplication.instance2.getTrackerOrChild(childId);
                    if (!GJDApplication.instance2.hasLiveTracking()) {
                        GJDApplication.instance2.setTrackingState(childId, false);
                    }

                    // A sent request is applied and finished. An unsent one is applied and also
                    // stored by request number for later lookups.
                    if (locationRequest.sent) {
                        applyLocalizationUpdate(locationRequest);
                        onLocalizationResult(locationRequest);
                    } else {
                        applyLocalizationUpdate(locationRequest);
                        locationsById.put(locationRequest.requestNumber, locationRequest);
                        if (selectedItem != null && selectedItem.getId() == childId) {
                            handleLocationRequestStatus(locationRequest.requestNumber);
                        }
                        if (!GJDApplication.instance2.hasTrackingEnabled()) {
                            bottomPanel.setVisibility(View.GONE);
                        }
                        childAdapter.refreshItem(item);
                    }
                }

                // confirmed is set here for every request, and is true only for the selected
                // item's. A value set by a caller before this call, such as on the notification
                // path, does not survive it.
                if (selectedItem != null && selectedItem.getId() == locationRequest.requestNumber) {
                    locationRequest.confirmed = true;
                    if (selectedItem.canBeLocalized()) {
                        clearSelection();
                        refreshItemById(locationRequest.requestNumber);
                    }
                } else {
                    locationRequest.confirmed = false;
                    MarkerWrapper marker = markerCache.get(GJDApplication.instance2.getTrackerOrChild(locationRequest.requestNumber));

                    if (marker != null && marker.isValid() && marker.isInfoWindowShown()) {
                        // hide and re-show the info window so its content is redrawn
                        marker.hideInfoWindow();
                        marker.showInfoWindow();
                    }
                }

                refreshSelectedItemActions();
                removeLocalizable(GJDApplication.instance2.getTrackerOrChild(locationRequest.requestNumber));

                if (trackerOrChild instanceof GpsTracker) {
                    GpsTracker tracker = (GpsTracker) trackerOrChild;
                    // The step counter is shown only for trackers of device model 13, formatted
                    // with the default locale.
                    if (tracker.getDeviceModel() == 13) {
                        pedometerValue.setText(String.format(Locale.getDefault(), "%d", tracker.getStepCounter()));
                    }
                }
            }
        }

    }

}
