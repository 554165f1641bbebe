/*
 * Runs the main map screen: markers, accuracy and place circles and route lines for children,
 * trackers and places, a horizontal list of them, and actions for the item held in selectedItem.
 * showDevice builds a selection and clearSelection tears it down. Updates arrive through local
 * broadcasts, through static queues that refreshView drains, and through location requests that
 * updateLocationState routes by status. initMap orders startup with three one-shot signals: the
 * map becomes ready, then markers and places load, then stored preferences are replayed onto the
 * map. onResume registers receivers and rebuilds or refreshes the map, and onPause unregisters
 * them and keeps the selected id in lastTrackerId so refreshView can reselect it.
 */
package pl.fenlalia.gjd.activity;
import android.Manifest;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.analytics.AnalyticsHelper;
import app.analytics.AppPrefs;
import app.analytics.ImageCache;
import app.analytics.RouteAnimator;
import app.data.event.StatusResponse;
import app.dialog.PackageViewUtilsKt;
import app.lib.core.ChildLocationTask;
import app.listener.DeleteListener;
import app.listener.ViewProvider;
import app.map.marker.ChildLocatingMarkerInfo;
import app.map.marker.ChildMarkerInfo;
import app.maps.model.BoundsBuilder;
import app.maps.model.GeoPoint;
import app.maps.model.MarkerIcon;
import app.maps.model.MarkerOptionsBuilder;
import app.maps.model.MarkerWrapper;
import app.model.AlertLocation;
import app.model.MarkerProvider;
import app.model.RoutePoint;
import app.model.TrackableObject;
import app.model.TrackerActivationRequest;
import app.model2.BaseBean;
import app.model2.CountValue;
import app.model2.EmptyBean;
import app.model2.LocationRequest;
import app.net.request.LiveTrackingRequest;
import app.net.request.SendMessageRequest;
import app.net.request.SetFunctionalityRequest;
import app.network.ResultCallbackAdapter;
import app.request.ActualizeRequest;
import app.request.ChildActionRequest;
import app.request.ConfigRequest;
import app.request.ForwardRequest;
import app.request.GroupCheckRequest;
import appcore.lib.main.server.api.frames.request.BrAppStatusRequest;
import app.request.LastLocationRequest;
import app.request.LocalizableRequest;
import app.request.LocationDataRequest;
import app.request.RouteRequest;
import app.request.SendRequest;
import app.request.SwitchOffRequest;
import app.service.PollingService;
import app.ui.adapter.DeviceOffAdapter;
import app.ui.handlers.GpsConfigurationListener;
import app.ui.handlers.HideMapOverlayListener;
import app.ui.handlers.KeyboardVisibilityListener;
import app.ui.handlers.MainMapEmptyResponseHandler;
import app.ui.handlers.MainMapFinishListener;
import app.ui.handlers.MainMapGpsConfigHandler;
import app.ui.handlers.MainMapLocationHandler;
import app.ui.handlers.MainMapLocationUpdateHandler;
import app.ui.handlers.MainMapNoopResponseHandler;
import app.ui.handlers.MainMapOpenTrackerHandler;
import app.ui.handlers.MainMapWatchMessageHandler;
import app.ui.handlers.MapDistanceListener;
import app.ui.handlers.MapStringTypeToken;
import app.ui.handlers.PicassoRefreshCallback;
import app.ui.handlers.PulseCheckFragment;
import app.ui.handlers.SwitchResetCallback;
import app.ui.map.CameraUpdateWrapper;
import app.ui.map.CircleOptionsBuilder;
import app.ui.map.CircleWrapper;
import app.ui.map.GoogleMapWrapper;
import app.ui.map.LatLngListener;
import app.ui.map.MapDelegateHolder;
import app.ui.map.MapReadyListener;
import app.ui.map.MarkerFilter;
import app.ui.map.MarkerSelectionListener;
import app.ui.map.PlaceInfoAdapter;
import app.ui.map.PolylineOptionsBuilder;
import app.ui.map.PolylineWrapper;
import app.ui.map.UiSettingsWrapper;
import app.ui.upsell.UpsellScreenHandler;
import app.util.BiMap;
import app.util.HolderTypes;
import app.util.ImageUtils;
import app.util.MessageDialogConfig;

import common.internal.NotificationHelper;

import d.a.a.receiver.PingNotificationReceiver;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.SingleSubject;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import pl.fenlalia.androidutils.enums.LoconServiceType;
import pl.fenlalia.androidutils.enums.TrackerFunction;
import pl.fenlalia.gjd.Constants;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.Place;
import pl.fenlalia.gjd.beans.UpsellSchema;
import pl.fenlalia.gjd.communication.frames.response.TrackerLiveTrackingResponse;
import pl.fenlalia.gjd.enums.AlertType;
import pl.fenlalia.gjd.enums.ApplicationFunctionality;
import pl.fenlalia.gjd.enums.EventType;
import pl.fenlalia.gjd.enums.LocalizableType;
import pl.fenlalia.gjd.enums.LocationRequestStatusEnum;
import pl.fenlalia.gjd.enums.ServerActionOnChildEnum;
import pl.fenlalia.gjd.enums.UpsellScreen;
import pl.fenlalia.gjd.service.LiveTrackingService;
import pl.fenlalia.gjd.utils.NotificationRelativeTextView;
import pl.fenlalia.gjd_zwd.R;

/**
 * Main screen showing the map together with the list of children and trackers.
 * Map screen whose list entries and header actions all operate on selectedItem; the handlers below
 * read it without a null check.
 */
@SuppressLint("UseSparseArrays")
@SuppressWarnings("WeakerAccess")
public class MainMapActivity extends StartingActivity implements DeleteListener {

    /**
     * Listens for location updates.
     */
    public class LocationReceiver extends BroadcastReceiver {
        /**
         * Reads the LocationRequest serialized under the location extra and hands it to
         * updateLocationState through the static helper. A missing extra yields null, and
         * updateLocationState does nothing with a null request, whether or not the map is ready.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LocationRequest locationObject = (LocationRequest) intent.getSerializableExtra("pl.fenlalia.gjd.LOCATION");
            MainMapActivity.handleLocationUpdate(MainMapActivity.this, locationObject);
        }
    }

    /**
     * Holds the views of one row in the horizontal children list.
     * Views are looked up once per holder and reused when it is rebound.
     */
    public class ChildViewHolder extends HolderTypes.BaseViewHolder {
        /**
         * All six views are looked up once in the constructor. onBindViewHolder reuses them on
         * every rebind and never calls findViewById again for a row.
         */
        public ImageView avatarImage;
        public TextView nameText;
        public ImageView messageImage;
        public ImageView favouriteImage;
        /**
         * Made visible by onBindViewHolder while the application reports that this item is being
         * tracked, and hidden otherwise.
         */
        public View avatarProgress;
        /**
         * Gets the selected-row background: tinted red for an SOS alert, light green for an OK
         * alert, and the link or theme primary colour otherwise. Unselected rows get no background
         * at all.
         */
        public View avatarBorder;

        /**
         * rootView, which onBindViewHolder tags with the item id and gives a click listener, is a
         * field of the base holder and is not declared in this class.
         */
        public ChildViewHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.child_item_main_map_avatar_image_view);
            nameText = (TextView) itemView.findViewById(R.id.child_item_main_map_name_text_view);
            messageImage = (ImageView) itemView.findViewById(R.id.child_item_main_map_msg_image_view);
            favouriteImage = itemView.findViewById(R.id.child_item_main_map_location_favourite_image_view);
            avatarProgress = itemView.findViewById(R.id.child_item_main_map_avatar_progress);
            avatarBorder = itemView.findViewById(R.id.child_item_main_map_avatar_border);
        }
    }

    /**
     * Pairs the tracker configuration progress dialog with its bar and two text views. An instance
     * lives in actionsListener while the dialog exists, and the dialog's dismiss listener sets
     * that field back to null, so the rest of the class treats a non-null actionsListener as an
     * open dialog.
     */
    public class TrackerConfigurationDialog {
        public Dialog dialog;
        public ProgressBar progressBar;
        public TextView percentageText;
        public TextView phaseDescriptionText;

        public TrackerConfigurationDialog(Dialog dialog, View dialogView) {
            this.dialog = dialog;
            progressBar = (ProgressBar) dialogView.findViewById(R.id.dialog_tracker_configuration_progress_bar);
            percentageText = (TextView) dialogView.findViewById(R.id.dialog_tracker_configuration_percentage_text_view);
            phaseDescriptionText = (TextView) dialogView.findViewById(R.id.dialog_tracker_configuration_phase_description_text_view);
        }
    }

    /**
     * Places queued for redraw. refreshView walks this set while holding its lock, updates or
     * removes each place's marker and circle, and then clears it. Being static and synchronized,
     * it is shared by all instances; resetMapState empties it.
     */
    public static final Set<Place> knownPlaces = Collections.synchronizedSet(new HashSet<>());
    /**
     * Ids whose localization was requested. requestLocalizationById adds an id once the group
     * check succeeds; refreshView removes ids also found in activeLocations, calls onItemUpdated
     * for the rest under this set's lock, and then clears it.
     */
    public static final Set<Long> awaitingLocalizationIds = Collections.synchronizedSet(new HashSet<>());
    /**
     * Location requests buffered for the next refreshView, which passes each to
     * updateLocationState under this set's lock and then empties the set.
     */
    public static final Set<LocationRequest> activeLocations = Collections.synchronizedSet(new HashSet<>());
    /**
     * Static, so it reflects whichever instance set it last, not a particular activity.
     * While true, refreshView reloads the activity instead of refreshing in place.
     */
    public static boolean isActive = false;
    /**
     * Preference key written once the rate dialog has been shown for a tracker that has a
     * position. While it stays true, showDevice never offers the rate dialog again.
     */
    private static final String WAS_TRACKER_SUCCESSFULLY_ADDED_AND_FIRST_LOCATION = "was_tracker_successfully_added_and_first_location";
    /**
     * showDevice opens the offline-devices dialog only when more than this many trackers are
     * offline, so at least two are needed.
     */
    private static final int DEVICES_OFF_MORE_THAN_ONE_DONT_SHOW_info = 1;
    /**
     * 15 000 ms. showDevice posts the first RouteRefreshTask this long after drawing a child's
     * route that has points, and posts it immediately when the route has none.
     */
    private static final long LOCATION_REQUEST_ANIMATION_DELAY = 15 * 1000;
    public NavigationView navigationView;
    public View lastUpdateLayout;
    public RelativeTimeTextView lastUpdateText;
    public View noChildrenView;
    public TextView noChildrenText;
    public Snackbar infoSnackbar;
    public TextView changeNumberText;
    public View changeNumberView;
    public RadioButton mapTypeDefaultButton;
    public RadioButton mapTypeSatelliteButton;
    public Snackbar accuracySnackbar;
    /**
     * Keeps the offline-devices dialog to once per activity instance, in addition to the
     * do-not-show preference that is checked alongside it.
     */
    public boolean devicesOffInfoShown;
    /**
     * Created in onCreate to forward every change to onSettingChanged together with the
     * my-localization switch. initMap registers it only after all three ready signals fire, and
     * onPause unregisters it.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;
    /**
     * Time of the last children data update.
     */
    public long lastLocationCheckTime;
    /**
     * Child or tracker currently selected in the list.
     */
    public TrackableObject selectedItem;
    public View alertContainer;
    /**
     * Set by requestLiveTracking to the tracker being switched on, or to null when the request
     * switches live tracking off.
     */
    public TrackableObject pendingItem;
    public TextView alertNameText;
    public CircleWrapper myAccuracyCircle;
    public TextView alertCategoryText;
    public MarkerWrapper myLocationMarker;
    public NotificationRelativeTextView alertTimeText;
    public View bottomPanelView;
    public TextView alertDetailsButton;
    public View infoPanelView;
    public ImageView alertIconView;
    public View bottomSheetView;
    public ImageButton alertCloseButton;
    public View mapOverlayView;
    public View emptyStateView;
    public View emptyListView;
    public View listContainerView;
    public RecyclerView childrenList;
    public ChildListAdapter childAdapter;
    public TextView tipTitleText;
    public TextView tipContentText;
    public TextView headerNameText;
    public TextView headerPhoneText;
    public Button tipActionButton;
    public SlidingUpPanelLayout slidingPanel;
    /**
     * Non-null while the tracker configuration dialog exists. showDevice, refreshTrackerView,
     * updateSelection and ChildrenUpdateReceiver check it to avoid opening a second dialog, to
     * update its progress, or to dismiss the one that is open.
     */
    public TrackerConfigurationDialog actionsListener;
    /**
     * Guards registration in onResume and unregistration in onPause, so each receiver is
     * registered at most once and never unregistered twice.
     */
    public boolean receiversRegistered;
    public BroadcastReceiver localizationReceiver;
    public BroadcastReceiver forceReloadReceiver;
    public BroadcastReceiver redrawReceiver;
    public BroadcastReceiver agreementReceiver;
    public BroadcastReceiver liveTrackingReceiver;
    public BroadcastReceiver emptyReceiver;
    /**
     * Polyline of the selected child's route, drawn in showDevice and removed and nulled in
     * clearSelection.
     */
    public PolylineWrapper liveTrackingTask;
    /**
     * Removed and nulled by clearSelection together with the route polyline and the finish marker.
     */
    public PolylineWrapper configurationTask;
    /**
     * Created in onCreate. clearSelection drops all of its pending callbacks first, which cancels
     * a RouteRefreshTask that showDevice posted for the previous selection.
     */
    public Handler uiHandler;
    /**
     * routeColor switches to alertStateOn, which is red, while a tracker-movement alert snackbar
     * is showing and back to alertStateOff, the theme primary colour, when it is dismissed;
     * updateRouteColors repaints the existing polylines each time.
     */
    public int routeColor;
    public int alertStateOn;
    public int alertStateOff;
    /**
     * 3 dp converted to pixels in onCreate. showDevice uses it as the width of the child route
     * polyline.
     */
    public float accuracyCircleRadius;
    /**
     * Progress dialog that refreshTrackerView shows while an accessible, localizable tracker has
     * no position yet. Any earlier dialog is dismissed before a new one is made, and it is
     * dismissed once a position exists.
     */
    public ProgressDialog noLocalizationDialog;
    /**
     * Marker icons keyed only by item id. getMarkerIcon returns a cached icon unchanged, so the
     * entry must be dropped, through removeLocalizable or clear, whenever the avatar, the
     * staleness dimming or the selection scale of an item changes.
     */
    public final LongSparseArray<MarkerIcon> iconCache = new LongSparseArray<>();
    /**
     * Unsent location requests keyed by request number, stored by updateLocationState and read by
     * handleLocationRequestStatus. removeTracker drops an item's entry before it starts a new
     * request.
     */
    public final LongSparseArray<LocationRequest> locationsById = new LongSparseArray<>();
    /**
     * Info window providers per marker owner: ChildMarkerInfo for children and trackers, the Place
     * object itself for places, and ChildLocatingMarkerInfo while a request waits for an answer.
     * The marker click listener and the info window adapter look providers up here.
     */
    public final Map<MarkerProvider, ViewProvider> agreementsByChild = new HashMap<>();
    /**
     * Circles keyed by their owner. Accuracy circles of children and trackers and radius circles
     * of places share this one map, and the place branch of onSettingChanged reads it too.
     */
    public final Map<MarkerProvider, CircleWrapper> accuracyCircleByItem = new HashMap<>();
    /**
     * Two-way map between marker owners and their markers: forward finds the marker of an item,
     * reverse finds the owner of a tapped marker. Every insertion and removal in this class
     * updates both sides so they stay in step.
     */
    public final BiMap<MarkerProvider, MarkerWrapper> markerCache = new BiMap<>();
    /**
     * delayHandler runs the minute-long icon refresh loop from refreshView and the short centring
     * delay; delayedHandler is only emptied. Both are emptied in onPause and in onDestroy.
     */
    public final Handler delayHandler = new Handler();
    public final Handler delayedHandler = new Handler();
    /**
     * One-shot signals for map ready, markers loaded and places loaded. A SingleSubject succeeds
     * only once, so resetMapState replaces all three before initMap waits on them again.
     */
    public SingleSubject<Boolean> mapReadySignal = SingleSubject.create();
    public SingleSubject<Boolean> markersLoaded = SingleSubject.create();
    public SingleSubject<Boolean> locationReadySignal = SingleSubject.create();
    /**
     * Wrapper around the displayed map.
     */
    public GoogleMapWrapper mapController = new GoogleMapWrapper();
    /**
     * Polylines recoloured by updateRouteColors and removed, then cleared from the list, by
     * clearSelection.
     */
    public LinkedList<PolylineWrapper> routePolylines = new LinkedList<>();
    /**
     * Set false when a tracker's configuration failure panel or the upsell path is shown. The next
     * refreshView then skips reselecting lastTrackerId once and sets this back to true.
     */
    public boolean isMapReady = true;
    /**
     * The initial value is Integer.MIN_VALUE widened to long, not Long.MIN_VALUE.
     * Integer.MIN_VALUE means no tracker is waiting to be focused. refreshView tests it with > and
     * resets it after focusing.
     */
    public long lastTrackerId = Integer.MIN_VALUE;
    /**
     * Set false while the place onboarding dialog is open; the add path sets it back to true.
     * While false, a back press that reaches the last step is consumed.
     */
    public boolean backPressEnabled = true;
    public TextView distanceRemainedText;
    public TextView endTimeText;
    public MarkerWrapper routeMarker;
    public ImageButton centerButton;
    public CircleWrapper editedPlaceCircle;
    public TextView headerTextView;
    public TextView acquiredLocationsTextView;
    public View menuView;
    public View configurationFailedView;
    public View upsellView;
    public View innerFragmentContainer;
    public View tipView;
    public ImageButton gameButton;
    public TextView pedometerValue;
    public ImageView operatorLogoView;
    public MarkerWrapper markerWrapper;
    public RadioButton filterRadioButton;
    public MarkerWrapper marker;

    /**
     * Only writes the preference. The circle changes when the registered preference listener
     * routes the key to onSettingChanged.
     */
    public static void setAccuracyCircleVisible(CompoundButton compoundButton, boolean isChecked) {
        AppPrefs.putBoolean("pl.fenlalia.gjd.SETTINGS_ACCURACY_CIRCLE_VISIBLE", isChecked);
    }

    // Applies the current route color to every route polyline, keeping each polyline's alpha
    public static void updateRouteColors(MainMapActivity activity) {
        for (PolylineWrapper routeLine : activity.routePolylines) {
            Polyline polyline = routeLine.delegate;
            // A polyline without a delegate counts as alpha 0 here; nothing is drawn for it
            // because the colour is not set below.
            int prevColor;
            if (polyline != null) {
                prevColor = polyline.getColor();
            } else {
                prevColor = 0;
            }
            // Keeps the old alpha and takes the red, green and blue of routeColor. Example: alpha
            // 0x80 with a red route colour gives 0x80FF0000, so a faded polyline stays faded after
            // a colour switch.
            int newColor = Color.argb(Color.alpha(prevColor), Color.red(activity.routeColor), Color.green(activity.routeColor),
                    Color.blue(activity.routeColor));
            Polyline targetPolyline = routeLine.delegate;
            if (targetPolyline != null) {
                targetPolyline.setColor(newColor);
            }
        }
    }

    /**
     * Only the checked radio writes. GoogleMap.MAP_TYPE_NORMAL is 1 and MAP_TYPE_HYBRID is 4, the
     * two values configureMap switches on when it restores the radios.
     */
    public static void onNormalMapChecked(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) AppPrefs.putInt("pl.fenlalia.gjd.MAP_TYPE", GoogleMap.MAP_TYPE_NORMAL);
    }

    public static void handleItemUpdate(MainMapActivity mainActivity, TrackableObject item) {
        mainActivity.showDevice(item);
    }

    public static void onSatelliteMapChecked(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) AppPrefs.putInt("pl.fenlalia.gjd.MAP_TYPE", GoogleMap.MAP_TYPE_HYBRID);
    }

    public static void handleLocationUpdate(MainMapActivity mainActivity, LocationRequest location) {
        mainActivity.updateLocationState(location);
    }

    /**
     * Clears the current selection. The map click listener set in showDevice calls it.
     */
    public static void reloadItems(MainMapActivity act) {
        act.clearSelection();
    }

    /**
     * Posts a system notification and an indefinite snackbar for an event on an item. The
     * notification is posted under a fixed tag with the item id cast to int, and the same id is
     * the request code of its PendingIntent, so a newer event for the same item replaces the
     * earlier notification.
     */
    public static void showDangerNotification(MainMapActivity act, Context context, TrackableObject item, final EventType type) {
        final Notification.Builder builder = NotificationHelper.createNotificationBuilder(context, item, true, "pl.fenlalia.gjd.DANGER_NOTIFICATION_ID_TAG");
        // The item name must not be empty: substring starts at length minus one. For "Ola" the
        // last letter is "a", so true is passed to the title and text builders.
        final boolean nameEndsWithA = item.getName().substring(item.getName().length() - 1).equals("a");
        builder.setContentTitle(type.getNotificationTitle(context, nameEndsWithA, item.getName()));
        builder.setContentText(type.getNotificationText(context, nameEndsWithA, item.getName()));
        final long id = item.getId();
        Intent intent = new Intent(context, SplashActivity.class);
        //noinspection WrongConstant
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", id);
        // FLAG_UPDATE_CURRENT with the id as request code means a later notification for the same
        // item updates the extras of the same PendingIntent instead of creating another.
        builder.setContentIntent(PendingIntent.getActivity(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationHelper.getNotificationManager().notify("pl.fenlalia.gjd.DANGER_NOTIFICATION_ID_TAG", (int) item.getId(), builder.build());

        final Snackbar snackbar = Snackbar.make(act.findViewById(R.id.drawer_layout), "", Snackbar.LENGTH_INDEFINITE);
        // I_AM_SAFE_INFO gets the theme primary colour and an OK action; every other event gets
        // dark red and a call action. The call goes through dialPhoneNumber, which uses
        // selectedItem.
        snackbar.getView().setBackgroundColor(EventType.I_AM_SAFE_INFO.equals(type) ? NotificationHelper.resolveThemeColor(context, R.attr.colorPrimary) : context.getResources().getColor(R.color.dark_red));
        snackbar.setAction((EventType.I_AM_SAFE_INFO.equals(type) ? R.string.ok : R.string.activity_mainMap_childMenu_call), (View.OnClickListener) view -> act.onEventSnackbarClicked(snackbar, type, view));
        snackbar.setActionTextColor(Color.WHITE);
        try {
            final TextView snackbarAction = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            snackbarAction.setTextColor(Color.WHITE);
            snackbarAction.setText(context.getString(R.string.snackbar_close_button));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Recomputed with the activity as context. This setText replaces the text written into the
        // message view in the try block above.
        boolean childA = item.getName().substring(item.getName().length() - 1).equals("a");
        snackbar.setText(String.format("%s %s", type.getNotificationTitle(act, childA, item.getName()), type.getNotificationText(act, childA, item.getName())));
        snackbar.show();
    }

    /**
     * Picks one of three paths for a child's location agreement. Within 15 seconds of the stored
     * invitation timestamp it shows an invitation-sent dialog; otherwise a child that used to
     * share a route opens the child action screen; otherwise a send-again dialog with a consent
     * link is shown.
     */
    public static void showLocationAgreementDialog(MainMapActivity activity, Long childId) {
        TrackableObject child = GJDApplication.instance.getTrackerOrChild(childId);
        Long invitationTimestamp = GJDApplication.instance.timestamps.get(childId.longValue());
        // Example: a timestamp 10 000 ms old is inside the 15 000 ms window, so the
        // invitation-sent dialog is shown; at 16 000 ms the other branches are tried.
        if (invitationTimestamp != null && (invitationTimestamp + TimeUnit.SECONDS.toMillis(15) > System.currentTimeMillis())) {
            final MessageDialogConfig messageConfig;
            // The self variant of the dialog config is chosen when the child's number equals the
            // session token.
            if (GJDApplication.instance.getSessionToken().equals(child.getMsisdn())) {
                messageConfig = activity.getDialogConfig("getingSelfLocAgreement");
            } else {
                messageConfig = activity.getDialogConfig("getingLocAgreement");
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final View dialogView = View.inflate(activity, R.layout.dialog_invitation_sent, null);
            final Button dismissButton = (Button) dialogView.findViewById(R.id.dialog_invitation_sent_info_button);
            final TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_invitation_sent_title_text_view);
            final TextView infoView = (TextView) dialogView.findViewById(R.id.dialog_invitation_sent_info_text_view);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            final ImageView imageView = dialogView.findViewById(R.id.dialog_invitation_sent_image_view);
            ImageCache.InstanceHolder.instance.loadChildImage(child, imageView, null);
            dismissButton.setOnClickListener(v -> dialog.dismiss());
            PackageViewUtilsKt.configureAndShow(dialog, messageConfig, titleView, infoView, dismissButton, null);
            // Only when the place list exists and is empty does dismissing this dialog continue
            // into place onboarding; a null list skips it.
            if (GJDApplication.instance.getPlaces() != null && GJDApplication.instance.getPlaces().isEmpty()) {
                dialog.setOnDismissListener(dialogInterface -> activity.onOnboardingDismissed(child, dialogInterface));
            }
        } else if (child instanceof Child && ((Child) child).wasSharingRoute()) {
            Intent intent = new Intent(activity, ChildActionActivity.class);
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", childId);
            intent.putExtra("pl.fenlalia.gjd.INTENT_ACTION", ChildActionActivity.Action.BDR_LOC_AGREEMENT);
            activity.startActivityForResult(intent, 1);
        } else {
            final MessageDialogConfig messageConfig;
            if (GJDApplication.instance.getSessionToken().equals(child.getMsisdn())) {
                messageConfig = activity.getDialogConfig("getSelfLocAgreement");
            } else {
                messageConfig = activity.getDialogConfig("getLocAgreement");
            }

            final String URL_CONSENT_MISSING = FirebaseRemoteConfig.getInstance().getString("get_localization_consent_url");
            // The consent URL is the remote config value, or the bundled string when that value is
            // empty, followed by a question mark, the session token, a vertical bar and the
            // child's number.
            final String consentUrl = String.format("%s?%s|%s", (TextUtils.isEmpty(URL_CONSENT_MISSING) ? activity.getString(R.string.activity_mainMap_localizationConsent_url) : URL_CONSENT_MISSING), GJDApplication.instance.getSessionToken(), child.getMsisdn());
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final View dialogView = View.inflate(activity, R.layout.dialog_invitation_send_again, null);
            final TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_invitation_sent_title_text_view);
            final TextView infoView = (TextView) dialogView.findViewById(R.id.dialog_invitation_sent_info_text_view);
            final ImageView imageView = (ImageView) dialogView.findViewById(R.id.dialog_invitation_sent_image_view);
            final Button sendAgain = (Button) dialogView.findViewById(R.id.dialog_invitation_send_again_button);
            final Button moreInfo = (Button) dialogView.findViewById(R.id.dialog_invitation_send_again_more_info_button);
            final Button noAvailable = (Button) dialogView.findViewById(R.id.dialog_invitation_send_again_no_smartphone_button);

            ImageCache.InstanceHolder.instance.loadChildImage(child, imageView, null);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            sendAgain.setOnClickListener(view -> PackageViewUtilsKt.sendGroupCheckRequest(activity, child, messageConfig, dialog, view));
            if (!TextUtils.isEmpty(consentUrl)) {
                moreInfo.setVisibility(View.VISIBLE);
                moreInfo.setOnClickListener((View.OnClickListener) view -> PackageViewUtilsKt.openWebPageFromDialog(activity, consentUrl, dialog, view));
            } else
                moreInfo.setVisibility(View.GONE);
            PackageViewUtilsKt.configureAndShow(dialog, messageConfig, titleView, infoView, sendAgain, moreInfo);
        }
    }

    public static void handleItemChange(MainMapActivity mainActivity, TrackableObject item) {
        mainActivity.onItemUpdated(item);
    }

    public static void onItemIdChanged(MainMapActivity act, long id) {
        act.refreshItemById(id);
    }

    /**
     * Refreshes the live-tracking controls for the given tracker id; it does not change which item
     * is selected.
     */
    public static void selectItemById(MainMapActivity act, Long childId) {
        act.updateLiveTrackingControls(childId);
    }

    /**
     * Calls logoutAndFinish. The force-reload dialog's OK button reaches it.
     */
    public static void onRefreshRequested(MainMapActivity act) {
        act.logoutAndFinish();
    }

    /**
     * Refreshes the live-tracking controls with no tracker id, so the off button falls back to the
     * selected item's id.
     */
    public static void clearLiveTrackingControls(MainMapActivity act) {
        act.updateLiveTrackingControls(null);
    }

    public static void onMyLocalizationChecked(CompoundButton compoundButton, boolean isChecked) {
        AppPrefs.putBoolean("pl.fenlalia.gjd.SETTINGS_MY_LOCALIZATION", isChecked);
    }

    public static void onPlacesVisibleChecked(CompoundButton compoundButton, boolean isChecked) {
        AppPrefs.putBoolean("pl.fenlalia.gjd.SETTINGS_PLACES_VISIBLE", isChecked);
    }

    // Grows the accuracy circle from zero up to the item's location accuracy
    public static void onAccuracyAnimationUpdate(CircleWrapper circle, TrackableObject child, ValueAnimator valueAnimator) {
        circle.setVisible(true);
        float animatedRadius = valueAnimator.getAnimatedFraction() * child.getLocationAccuracy();
        Circle mapCircle = circle.delegate;
        if (mapCircle != null) {
            mapCircle.setRadius(animatedRadius);
        }
    }

    /**
     * Refreshes one item wherever it appears: its marker, its list row, its accuracy circle, its
     * live route when it is a tracker in live tracking, and the action header when it is the
     * selected item.
     */
    public final void onItemUpdated(TrackableObject item) {
        updateMarker(item);
        ChildListAdapter adapter = this.childAdapter;
        adapter.notifyItemChanged(adapter.items.indexOf(item));
        // Passes whether the item is selected, because updateAccuracyCircle makes a newly drawn
        // circle visible only for the selection.
        updateAccuracyCircle(item, item.equals(selectedItem));
        if (item instanceof GpsTracker && ((GpsTracker) item).getLiveTrackingStatus()) {
            showRoute(item, true);
        }
        TrackableObject selected = selectedItem;
        if (selected != null && selected.getId() == item.getId()) {
            updateSelection(true);
        }
    }

    /**
     * Selects the item with this id through showDevice. An id the application does not know gives
     * null, which showDevice ignores.
     */
    public final void refreshItemById(long id) {
        showDevice(GJDApplication.instance.getTrackerOrChild(id));
    }

    /**
     * Draws the live-tracking route of the selected tracker and extends it with the item's latest
     * position; items other than the selection draw nothing here.
     */
    public final void showRoute(TrackableObject item, boolean moveCamera) {
        if (item.equals(selectedItem) && selectedItem instanceof GpsTracker && ((GpsTracker) selectedItem).getLiveTrackingStatus()) {
            // Animators are stored in the application keyed by the absolute item id, so they are
            // shared by all activity instances and outlive this one.
            RouteAnimator routeAnimator = GJDApplication.instance.routeAnimators.get(Math.abs(selectedItem.getId()));
            if (routeAnimator == null) {
                // First call for this tracker: starts a polyline in the link colour at the current
                // position and registers a new animator bound to the tracker's marker. Later calls
                // take the else branch and extend it.
                PolylineOptionsBuilder poly = PolylineOptionsBuilder.create();
                poly.setColor(getResources().getColor(R.color.link));
                poly.addPoints(selectedItem.getLatLng());
                GJDApplication.instance.routeAnimators.put(Math.abs(selectedItem.getId()), new RouteAnimator(mapController, markerCache.get(selectedItem), poly, true));
            } else {
                TrackableObject current = selectedItem;
                // The running animator and its point queue are read and changed under the
                // animator's own monitor here. Any other code touching them needs the
                // same lock.
                synchronized (routeAnimator) {
                    // queue the location while an animation runs, otherwise move to it at once
                    if (routeAnimator.animator != null) {
                        routeAnimator.pointQueue.add(current);
                        routeAnimator.animateNext();
                    } else {
                        // No animation is running: the point is appended to the start polyline and
                        // the marker moved there, and the camera follows only when moveCamera is
                        // true.
                        GeoPoint latLng = current.getLatLng();
                        routeAnimator.startOverlay.addPoint(latLng);
                        routeAnimator.settings.setPosition(latLng);
                        if (moveCamera) {
                            routeAnimator.map.animateCamera(CameraUpdateWrapper.newLatLng(latLng));
                        }
                    }
                }
            }
        }
    }

    /**
     * Selects and displays one item. Reselecting the current item only refreshes it through
     * updateSelection. A new item clears the old selection first, then sets selectedItem, dims the
     * other markers, handles tracker configuration or rating, moves the camera and draws a child's
     * route. A null item is ignored.
     */
    public final void showDevice(TrackableObject trackable) {
        if (trackable == null) {
            return;
        }
        // The offline-trackers dialog needs the preference on, the dialog not yet shown in this
        // activity, and more than one offline tracker.
        if ((AppPrefs.getBoolean("pl.fenlalia.gjd_devices_off_show_info", true)) && !devicesOffInfoShown) {
            if (!GJDApplication.instance2.getOfflineTrackerIds().isEmpty() &&
                GJDApplication.instance2.getOfflineTrackerIds().size() > DEVICES_OFF_MORE_THAN_ONE_DONT_SHOW_info) {
                ArrayList<Long> values = GJDApplication.instance2.getOfflineTrackerIds();
                View alertLayout = getLayoutInflater().inflate(R.layout.dialog_devices_off, null, false);
                Dialog alert = new AlertDialog.Builder(this).setView(alertLayout).create();

                GridView devicesOffGridView = alertLayout.findViewById(R.id.activity_mainMap_devices_off_grid_view);
                DeviceOffAdapter deviceOffAdapter = new DeviceOffAdapter(this, values);
                devicesOffGridView.setAdapter(deviceOffAdapter);
                // At most three columns: two offline trackers give two columns, five give three.
                devicesOffGridView.setNumColumns(values.size() <= 3 ? values.size() : 3);

                TextView closeDevicesList = alertLayout.findViewById(R.id.activity_mainMap_devices_off_close_devices_list);
                // Joins the tracker names with ", " between them and none after the last, e.g. "A,
                // B, C".
                StringBuilder devicesNameList = new StringBuilder();
                for (int i = 0; i < values.size(); i++) {
                    devicesNameList.append(GJDApplication.instance2.getGpsTracker(values.get(i)).getName());
                    if (i < values.size() - 1) {
                        devicesNameList.append(", ");
                    }
                }
                closeDevicesList.setText(devicesNameList.toString());

                Button close = alertLayout.findViewById(R.id.activity_mainMap_devices_off_close_button);
                close.setOnClickListener(v -> alert.dismiss());

                TextView doNotShowAgain = alertLayout.findViewById(R.id.activity_mainMap_devices_off_do_not_show_again_text_view);
                doNotShowAgain.setText(PackageViewUtilsKt.htmlToSpanned(getString(R.string.do_not_show_again)));
                doNotShowAgain.setOnClickListener(v -> PackageViewUtilsKt.onDevicesOffInfoClosed(alert, v));

                alert.show();

                devicesOffInfoShown = true;
            }
        }

        configurationFailedView.setVisibility(View.GONE);
        // Tapping the map clears the selection. A configuration error below removes this listener,
        // and refreshView installs an equivalent one later.
        mapController.setOnMapClickListener(new LatLngListener() {
            @Override
            public void onLocation(GeoPoint latLng) {
                reloadItems(MainMapActivity.this);
            }
        });

        // Stops a camera animation still running from an earlier selection before this selection
        // moves the camera.
        GoogleMap googleMap = mapController.googleMap;
        if (googleMap != null) {
            googleMap.stopAnimation();
        }

        if ((selectedItem != null) && (selectedItem.equals(trackable))) {
            updateSelection(true);
        } else {
            // The item is being viewed now, so its locating notification is cancelled.
            NotificationHelper.cancelLocatingNotification(trackable.getId());
            clearSelection();
            selectedItem = trackable;
            refreshSelectedItemActions();

            if (selectedItem.getAlertType() != null) {
                showAlertDetails(selectedItem);
            } else {
                alertContainer.setVisibility(View.GONE);
            }
            // A request for this item that has settled but was never confirmed shows its status
            // once here; marking it confirmed keeps later selections from showing it again.
            LocationRequest request = GJDApplication.instance2.getCallback(trackable.getId());
            if (request != null) {
                if (!request.confirmed && request.isSettled()) {
                    handleLocationRequestStatus(selectedItem.getId());
                }
                request.confirmed = true;
            }
            // Draws or refreshes the item's circle but keeps a newly drawn one hidden at this
            // point.
            updateAccuracyCircle(trackable, false);

            // The selected marker gets full opacity and a rebuilt icon, at the 1.5 scale because
            // selectedItem is already set; every other marker is dimmed to half opacity.
            MarkerWrapper selectedMarker = markerCache.get(selectedItem);
            for (MarkerWrapper marker : markerCache.values()) {
                if (selectedMarker != null && selectedMarker.isValid() && marker != null &&
                    marker.equals(markerCache.get(selectedItem))) {

                    removeLocalizable(selectedItem);
                    marker.setAlpha(1.0f);
                } else {
                    if (marker != null) {
                        marker.setAlpha(0.5f);
                    }
                }
            }

            // Tracker branch: a configuration error replaces the map with the failure panel;
            // otherwise the first tracker that has a position triggers the rate dialog once.
            if (selectedItem instanceof GpsTracker) {
                GpsTracker gpsTracker = (GpsTracker) selectedItem;
                if (GpsTracker.ConfigurationStatus.ERROR.equals(gpsTracker.getConfigurationStatus())) {
                    if (actionsListener != null) {
                        actionsListener.dialog.dismiss();
                    }
                    // Makes the next refreshView skip reselecting lastTrackerId once, so the
                    // failure panel stays in place.
                    isMapReady = false;
                    TextView textView = findViewById(R.id.activity_main_map_configuration_failed_message_step1_text_view);
                    // Device model 12 gets its own step-one text; both texts are formatted with
                    // the tracker's number.
                    if (gpsTracker.getDeviceModel() == 12) {
                        textView.setText(getString(R.string.activity_mainMap_trackerConfiguration_failed_message_step1_kostka, gpsTracker.getMsisdn()));
                    } else {
                        textView.setText(getString(R.string.activity_mainMap_trackerConfiguration_failed_message_step1, gpsTracker.getMsisdn()));
                    }
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    ImageView imageView = findViewById(R.id.activity_main_map_configuration_failed_layout_image_view);
                    ImageCache.InstanceHolder.instance.loadImage(imageView, ImageCache.formatTrackerDescription((GpsTracker) selectedItem));
                    configurationFailedView.setVisibility(View.VISIBLE);
                    TextView textViewBottom = findViewById(R.id.activity_main_map_configuration_failed_layout_message_bok_text_view);
                    textViewBottom.setText(PackageViewUtilsKt.htmlToSpanned(getString(R.string.activity_mainMap_trackerConfiguration_failed_message_bok)));
                    textViewBottom.setMovementMethod(LinkMovementMethod.getInstance());
                    changeNumberText.setVisibility(gpsTracker.isManualMsisdn() ? View.VISIBLE : View.GONE);
                    // Removing the map click listener stops a tap on the map from clearing the
                    // selection and hiding the failure panel.
                    mapController.setOnMapClickListener(null);
                } else if ((gpsTracker.getLatLng() != null) && (!AppPrefs.getBoolean(WAS_TRACKER_SUCCESSFULLY_ADDED_AND_FIRST_LOCATION, false))) {
                    View view = getLayoutInflater().inflate(R.layout.activity_main_map_rate_us_dialog, null);
                    Dialog dialog = PackageViewUtilsKt.showViewDialog(this, view);
                    ImageView happyImage = dialog.findViewById(R.id.activity_mainMap_rate_us_dialog_happy_image_view);
                    ImageView neutralImage = dialog.findViewById(R.id.activity_mainMap_rate_us_dialog_neutral_image_view);
                    ImageView angryImage = dialog.findViewById(R.id.activity_mainMap_rate_us_dialog_angry_image_view);
                    RoundedImageView happySelected = dialog.findViewById(R.id.activity_mainMap_rate_us_dialog_happy_selected);
                    RoundedImageView neutralSelected = dialog.findViewById(R.id.activity_mainMap_rate_us_dialog_neutral_selected);
                    RoundedImageView angrySelected = dialog.findViewById(R.id.activity_mainMap_rate_us_dialog_angry_selected);
                    View feedbackView = dialog.findViewById(R.id.activity_mainMap_rate_us_dialog_feedback_view);
                    TextView textSubtitle = dialog.findViewById(R.id.activity_mainMap_rate_us_dialog_subtitle);
                    EditText feedbackText = dialog.findViewById(R.id.activity_mainMap_rate_us_dialog_feedback_edit_text);
                    Button feedbackSendButton = dialog.findViewById(R.id.activity_mainMap_rate_us_dialog_feedback_send_button);

                    // The send button's tag carries the chosen rating. The happy face sets it and
                    // clicks send at once, while the neutral and angry faces only reveal the
                    // feedback field and wait for text.
                    feedbackSendButton.setOnClickListener((View v) -> {
                        sendRateFeedback(gpsTracker, feedbackText.getText().toString(), (RateFeedback) feedbackSendButton.getTag());
                        dialog.dismiss();
                    });
                    happyImage.setOnClickListener((View v) -> {
                        happySelected.setVisibility(View.VISIBLE);
                        neutralSelected.setVisibility(View.INVISIBLE);
                        angrySelected.setVisibility(View.INVISIBLE);
                        feedbackView.setVisibility(View.GONE);
                        feedbackSendButton.setTag(RateFeedback.HAPPY);
                        feedbackSendButton.callOnClick();
                    });
                    neutralImage.setOnClickListener((View v) -> {
                        happySelected.setVisibility(View.INVISIBLE);
                        neutralSelected.setVisibility(View.VISIBLE);
                        angrySelected.setVisibility(View.INVISIBLE);
                        feedbackView.setVisibility(View.VISIBLE);
                        textSubtitle.setText(R.string.activity_mainMap_rate_us_dialog_subtitle_neutral);
                        feedbackSendButton.setTag(RateFeedback.NEUTRAL);
                    });
                    angryImage.setOnClickListener((View v) -> {
                        happySelected.setVisibility(View.INVISIBLE);
                        neutralSelected.setVisibility(View.INVISIBLE);
                        angrySelected.setVisibility(View.VISIBLE);
                        feedbackView.setVisibility(View.VISIBLE);
                        textSubtitle.setText(R.string.activity_mainMap_rate_us_dialog_subtitle_angry);
                        feedbackSendButton.setTag(RateFeedback.ANGRY);
                    });

                    // Written as soon as the dialog is shown, whether or not any feedback is sent.
                    AppPrefs.putBoolean(WAS_TRACKER_SUCCESSFULLY_ADDED_AND_FIRST_LOCATION, true);
                }
                // The right drawer holds tracker actions, so it is unlocked only when a tracker is
                // selected.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, navigationView);

                // An offline tracker that finished configuring gets a red snackbar pinned to the
                // top at full width; the negative top margin of 10 pixels lifts it slightly above
                // the layout edge.
                if (!gpsTracker.isOnline() && GpsTracker.ConfigurationStatus.FINISHED == gpsTracker.getConfigurationStatus()) {
                    infoSnackbar = PackageViewUtilsKt.createIndefiniteSnackbar(childrenList, R.string.activity_mainMap_device_off_snackbar_info, R.string.activity_mainMap_snackbar_exit);
                    View snackbarView = infoSnackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
                    CoordinatorLayout.LayoutParams paramsParent = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
                    paramsParent.gravity = Gravity.TOP;
                    paramsParent.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    snackbarView.setPadding(0, 0, 0, 0);
                    paramsParent.topMargin = -10;
                    paramsParent.leftMargin = 0;
                    paramsParent.rightMargin = 0;
                    snackbarView.setLayoutParams(paramsParent);
                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTextSize(12.0f);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    infoSnackbar.show();
                }
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, navigationView);
            }

            // Dims every marker before the camera moves; the selected marker is restored to full
            // opacity after the camera call.
            if (selectedItem.getPosition() != null) {
                if (selectedItem.getPosition() != null) {
                    for (MarkerWrapper marker : markerCache.values()) {
                        marker.setAlpha(0.5f);
                    }
                    MapReadyListener listener = new MainMapFinishListener(this, selectedItem);
                    if (selectedItem instanceof Child) {
                        Child child = (Child) selectedItem;
                        // A child on a named route is framed together with its destination, padded
                        // by 5 dp; otherwise the camera zooms to the position at a zoom derived
                        // from its accuracy.
                        if (child.getRouteInfo() != null && child.getRouteInfo().toLatLng() != null) {
                            BoundsBuilder builder = new BoundsBuilder();
                            builder.include(child.getPosition());
                            builder.include(child.getRouteInfo().toLatLng());
                            CameraUpdateWrapper cameraUpdate = CameraUpdateWrapper.newLatLngBounds(builder, (int) PackageViewUtilsKt.dpToPx(this, 5.0f));
                            animateCamera(cameraUpdate, null);
                        } else {
                            moveCameraToPosition(child.getPosition(), child.getLocationAccuracy(), listener);
                        }
                    } else {
                        moveCameraToPosition(selectedItem.getPosition(), selectedItem.getLocationAccuracy(), listener);
                    }
                } else {
                    refreshTrackerView(selectedItem);
                }
                MarkerWrapper marker = markerCache.get(selectedItem);
                if ((marker != null) && (marker.isValid())) {
                    marker.showInfoWindow();
                    marker.setAlpha(1.0f);
                }
            } else {
                refreshTrackerView(selectedItem);
            }

            // Cancels a running menu animation so the header appears at once.
            if (menuView.getAnimation() != null) {
                menuView.getAnimation().cancel();
            }
            menuView.setVisibility(View.VISIBLE);

            TrackableObject item = selectedItem;
            if (item instanceof Child) {
                Child trackable2 = (Child) item;
                // A named route draws a finish marker at its destination, then the route line and
                // remaining distance, and schedules RouteRefreshTask on uiHandler.
                if (trackable2.getRouteInfo() != null && !TextUtils.isEmpty(trackable2.getRouteInfo().name)) {
                    if (trackable2.getRouteInfo().toLatLng() != null) {
                        GoogleMapWrapper map = mapController;
                        MarkerOptionsBuilder builder = MarkerOptionsBuilder.create();
                        Bitmap marker;
                        marker = BitmapFactory.decodeResource(getResources(), R.drawable.marker_finish);
                        // Without an icon factory the marker options are dropped
                        builder.setIcon(new MarkerIcon(marker));
                        builder.setPosition(trackable2.getRouteInfo().toLatLng());
                        routeMarker = map.addMarker(builder);
                    }
                    RouteRefreshTask task = new RouteRefreshTask(this, trackable2);

                    if (!trackable2.getRouteInfo().points.isEmpty()) {
                        bottomSheetView.setVisibility(View.VISIBLE);
                        RoutePoint lastPoint = trackable2.getRouteInfo().points.get(trackable2.getRouteInfo().points.size() - 1);
                        // The last point's duration divided by 1000 is passed to the kilometres
                        // string; a value of 2500 is passed as 2.5.
                        distanceRemainedText.setText(getString(R.string.kilometers, lastPoint.duration / 1000f));
                        // Shows the last point's startTime as hours and minutes in the device
                        // locale.
                        endTimeText.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(lastPoint.startTime));
                        PolylineOptionsBuilder options = PolylineOptionsBuilder.create();
                        List<RoutePoint> pointsToAdd = trackable2.getRouteInfo().points;
                        // Copies the route points into an array first, then adds each one in order
                        // to the polyline options.
                        GeoPoint[] pointsParam = new GeoPoint[pointsToAdd.size()];
                        for (int i = 0; i < pointsToAdd.size(); i++) {
                            RoutePoint routePoint = pointsToAdd.get(i);
                            pointsParam[i] = routePoint.toLatLng();
                        }
                        for (GeoPoint point : pointsParam) {
                            options.addPoints(point);
                        }
                        GoogleMapWrapper map = mapController;
                        options.setColor(routeColor);
                        options.setWidth(accuracyCircleRadius);
                        liveTrackingTask = map.addPolyline(options);
                        // Moves the camera without animation to the last route point at zoom 15,
                        // replacing the framing chosen above.
                        mapController.moveCamera(CameraUpdateWrapper.newLatLngZoom(trackable2.getRouteInfo().points.get(trackable2.getRouteInfo().points.size() - 1).toLatLng(), 15.0f), null);
                        // With points the first refresh waits LOCATION_REQUEST_ANIMATION_DELAY;
                        // without points it runs at once. clearSelection removes both through
                        // uiHandler.
                        uiHandler.postDelayed(task, LOCATION_REQUEST_ANIMATION_DELAY);
                    } else {
                        bottomSheetView.setVisibility(View.GONE);
                        uiHandler.post(task);
                    }

                    Boolean requestTracking = trackable2.getRouteInfo().enabled;
                } else if (!trackable2.canBeLocalized()) {
                    requestLocalizationById(selectedItem.getId());
                }
            }
            // Rebinds the new selection's row so its border is drawn; clearSelection has already
            // rebound the old row.
            childAdapter.refreshItem(selectedItem);
        }
    }

    /**
     * A neutral or angry rating, or none, needs text and only shows a toast without it. A happy
     * rating without text only shows a thank-you toast. Any rating with text is sent as a message
     * that includes the tracker's marketing name.
     */
    public final void sendRateFeedback(GpsTracker gpsTracker, String text, RateFeedback feedback) {
        if (feedback != RateFeedback.HAPPY && TextUtils.isEmpty(text)) {
            Toast
                .makeText(MainMapActivity.this, R.string.activity_sendFeedback_empty_message, Toast.LENGTH_LONG)
                .show();
        } else if (TextUtils.isEmpty(text)) {
            Toast
                .makeText(MainMapActivity.this, R.string.activity_mainMap_rate_us_happy_message, Toast.LENGTH_LONG)
                .show();
        } else {
            String message = getString(R.string.activity_mainMap_rate_us_device_info_p2, String.valueOf(gpsTracker.getMarketingName()), text);
            SendMessageRequest request = new SendMessageRequest(message);
            ResultCallbackAdapter<EmptyBean> callback = new ResultCallbackAdapter<EmptyBean>() {
                @Override
                public void onSuccess(EmptyBean result) {
                    Toast
                        .makeText(MainMapActivity.this, R.string.activity_sendFeedback_send_message, Toast.LENGTH_SHORT)
                        .show();
                }
            };
            executeRequestWithOptions(request, callback, true);
        }
    }

    /**
     * Greys out a header action. Buttons and text views change enabled state and text colour, and
     * the chosen drawable's alpha drops to 70 of 255. Image views keep their enabled state; only
     * their drawable fades.
     */
    public final void setViewEnabled(View v, boolean state) {
        Drawable drawable = null;

        if (v instanceof Button) {
            Button button = (Button) v;
            button.setEnabled(state);
            Drawable[] compounds = button.getCompoundDrawables();
            // Compound drawables come in left, top, right, bottom order, so index 1 is the top
            // icon.
            drawable = compounds[1];
            button.setTextColor(!state ? getResources().getColor(R.color.disable_function_upsell_view_holder) : Color.WHITE);
        } else if (v instanceof ImageView) {
            ImageView imageView = (ImageView) v;
            drawable = imageView.getDrawable();
        } else if (v instanceof TextView) {
            TextView textView = (TextView) v;
            textView.setEnabled(state);
            textView.setTextColor(!state ? getResources().getColor(R.color.disable_function_upsell_view_holder) : Color.WHITE);
            Drawable[] compounds = textView.getCompoundDrawables();
            // For text views the first non-null compound drawable is used, searched in left, top,
            // right, bottom order.
            for (Drawable drawable2 : compounds) {
                if (drawable2 != null) {
                    drawable = drawable2;
                    break;
                }
            }
        }

        if (drawable != null) {
            // mutate gives this view its own drawable state, so the alpha change does not reach
            // other views that share the same drawable resource.
            drawable = drawable.mutate();
            drawable.setAlpha(state ? 255 : 70);
            drawable.invalidateSelf();
            v.invalidate();
        }
    }

    /**
     * Rating chosen in the rate dialog, carried as the send button's tag.
     */
    public enum RateFeedback {
        HAPPY, NEUTRAL, ANGRY
    }

    public class ForceReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls closeApp, then shows a dialog that cannot be cancelled; its OK button logs out
            // and finishes.
            GJDApplication.instance2.closeApp();

            PackageViewUtilsKt.showDialogWithListener(MainMapActivity.this, null,
                                  getString(R.string.activty_mainMap_forceLocalizablesReload_message), false, true,
                                  getString(R.string.ok),
                                  (dialog, which) -> onRefreshRequested(MainMapActivity.this))
               .setCancelable(false);
        }
    }

    /**
     * Shows the movie onboarding after the intro dialog only when its preference is on; the
     * dismissed dialog itself is not used.
     */
    public void onLocalizationIntroDismissed(DialogInterface movieOnboardingDialog) {
        if (AppPrefs.getBoolean("show_movie_onboarding", false)) {
            PackageViewUtilsKt.showMovieOnboardingDialog(this, getDialogConfig("localizationIntro"));
        }
    }

    /**
     * For a selected tracker, switches the refresh button between an off button with an animated
     * indicator while live tracking is on, and the plain localize action otherwise. Pressing off
     * sends a deactivation for trackerId, or for the selected id when none was given, and restores
     * the localize listener without waiting for the reply.
     */
    public final void updateLiveTrackingControls(final Long trackerId) {
        if (selectedItem == null || !(selectedItem instanceof GpsTracker)) return;

        if (((GpsTracker) selectedItem).getLiveTrackingStatus()) {
            // The frame animation is loaded afresh on each call and started once it is attached to
            // the view.
            final AnimationDrawable frameAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.livetracking_anim);
            getActionButtonsHolder().refreshAnimation.setImageDrawable(frameAnimation);
            getActionButtonsHolder().refreshAnimation.setVisibility(View.VISIBLE);
            frameAnimation.start();

            getActionButtonsHolder().refreshButton.setText(getString(R.string.off));
            getActionButtonsHolder().refreshButton.setOnClickListener(v -> {
                requestLiveTracking(new TrackerActivationRequest(trackerId != null ? trackerId : selectedItem.getId(), false));
                getActionButtonsHolder().refreshButton.setOnClickListener(v1 -> isActionEnabled(v1.getId()));
                getActionButtonsHolder().refreshButton.setText(getString(R.string.activity_mainMap_childMenu_localize));
            });
        } else {
            getActionButtonsHolder().refreshAnimation.clearAnimation();
            getActionButtonsHolder().refreshAnimation.setVisibility(View.GONE);
            getActionButtonsHolder().refreshButton.setOnClickListener(v -> isActionEnabled(v.getId()));
            getActionButtonsHolder().refreshButton.setText(getString(R.string.activity_mainMap_childMenu_localize));
        }
    }

    /**
     * Fills the alert banner from the item's alert. getAlertType must be non-null, which
     * showDevice checks before calling. The details button opens the event details with the item
     * id and the alert id.
     */
    public final void showAlertDetails(TrackableObject item) {
        alertNameText.setText(item.getName());
        alertCategoryText.setText(item.getAlertCategoryName());
        alertTimeText.setReferenceTime(item.getAlertTimestamp());
        ViewCompat.setBackgroundTintList(alertContainer, ContextCompat.getColorStateList(this, item.getAlertType().getColorResId()));

        alertDetailsButton.setOnClickListener(v -> {
            Intent intent = new Intent(MainMapActivity.this, HistoryItemDetailsActivity.class);
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", item.getId());
            intent.putExtra("pl.fenlalia.gjd.EVENT_NOTIFICATION_REG_ID", item.getAlertId());
            startActivityForResult(intent, 1);
        });

        alertContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the form as shown as soon as the dialog opens, so onResume never offers it again, even
     * if the dialog is closed without opening the form.
     */
    public final void showFormDialog(final String formUrl) {
        final View messageDialogView = getLayoutInflater().inflate(R.layout.activity_main_map_show_form_dialog, null);
        final Dialog dialog = PackageViewUtilsKt.showViewDialog(this, messageDialogView);
        final Button showFormButton = dialog
                .findViewById(R.id.activity_mainMap_form_dialog_show_form_button);

        showFormButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, RwdLsActivity.class);
            intent.putExtra("pl.fenlalia.gjd.RWD_LS_WINDOW_TITLE", getString(R.string.form_title));
            intent.putExtra("pl.fenlalia.gjd.RWD_URL", formUrl);
            startActivityForResult(intent, 19);
            dialog.dismiss();
        });

        AppPrefs.putBoolean("was_form_shown", true);
    }

    /**
     * When place onboarding is enabled, blocks back and asks to add a place for the item.
     * Accepting clears the selection, opens the places screen in onboarding mode on request 35 and
     * calls setPlaceOnboardingShown with false. Otherwise the movie onboarding may show instead.
     */
    public final void showPlaceOnboarding(final TrackableObject object) {

        if (AppPrefs.getBoolean("show_place_onboarding", true)) {

            backPressEnabled = false;
            // A missing name becomes an empty string before it is formatted into the dialog texts.
            final String objectName = object.getName() != null
                    ? object.getName()
                    : "";

            final View.OnClickListener addListener = pView -> {
                clearSelection();
                startActivityForResult(PlacesActivity.newIntent(this, object, "onboarding"), 35);
                AppPrefs.setPlaceOnboardingShown(false);
                backPressEnabled = true;
            };

            final MessageDialogConfig config = getDialogConfig("addPlace");

            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            final View rootView = View.inflate(this, R.layout.dialog_add_to_map, null);
            final TextView titleTextView = rootView.findViewById(R.id.dialog_add_to_map_title_text_view);
            final TextView infoTextView = rootView.findViewById(R.id.dialog_add_to_map_info_text_view);
            final Button addButton = rootView.findViewById(R.id.dialog_add_to_map_add_button);
            final Button skipButton = rootView.findViewById(R.id.dialog_add_to_map_skip_button);
            dialogBuilder.setView(rootView);
            final String description = getString(R.string.dialog_add_to_map_info, objectName);
            infoTextView.setText(PackageViewUtilsKt.htmlToSpanned(description));
            final AlertDialog dialog = dialogBuilder.create();

            // Click listeners.
            addButton.setOnClickListener(pView -> PackageViewUtilsKt.onZoneOnboardingAccepted(addListener, dialog, pView));
            skipButton.setOnClickListener(pView -> PackageViewUtilsKt.onZoneOnboardingSkipped(dialog, pView));

            PackageViewUtilsKt.configureAndShow(dialog, config, titleTextView, infoTextView, addButton, skipButton, objectName);
            // Not cancellable, so the dialog closes only through its add or skip button.
            dialog.setCancelable(false);
        } else if (AppPrefs.getBoolean("show_movie_onboarding", false)) {
            PackageViewUtilsKt.showMovieOnboardingDialog(this, getDialogConfig("localizationIntro"));
        }
    }

    /**
     * Reacts to a request stored in locationsById; an id that was never stored does nothing.
     * Statuses other than the failed one are dispatched by ordinal, so reordering the enum changes
     * which dialog appears.
     */
    public final void handleLocationRequestStatus(long reqId) {
        final LocationRequest request = locationsById.get(reqId);
        if (request == null) return;

        // The failed status is handled before the ordinal switch and always returns. The failure
        // screen opens only when the request was neither sent nor confirmed and the selected item
        // was being located when the answer came. Otherwise the failure is silent.
        if (LocationRequestStatusEnum.FINISHED_UNSUCCESSFUL.equals(request.status)) {

            if (!request.sent && !request.confirmed
                    && selectedItem != null
                    && request.located) {
                Intent intent = new Intent(MainMapActivity.this, LocalizationFailedActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", reqId);
                intent.putExtra("pl.fenlalia.gjd.LOCATION_REQUEST_RESPONSE", request);
                startActivityForResult(intent, 1);
            }
            return;
        }

        // Ordinal 4 asks for the app status, 5 shows the request's email and description as an
        // alert, 6 and 7 offer to send the app, 8 offers packages, and any other ordinal shows the
        // provider and phone.
        if (request.status != null) switch (request.status.ordinal()) {
            case 4:
                executeRequestWithOptions(new BrAppStatusRequest(reqId),
                        new ChildStatusCallback(this, reqId), true);
                break;

            case 5:
                showAlert(request.email, request.description);
                break;

            case 6:
            case 7:
                PackageViewUtilsKt.showDialog(this, null, getString(R.string.activity_mainMap_noLocalizationAgree_smartphone),
                        getString(R.string.send), getString(R.string.no),
                        (dialog, which) -> {
                            if (which == Dialog.BUTTON_POSITIVE) {
                                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "send_app");
                                // Only the positive button sends. reqId is the item id here, as
                                // requestNumber is elsewhere looked up with getTrackerOrChild.
                                executeRequest(new SendRequest(reqId), new MainMapNoopResponseHandler(MainMapActivity.this));
                            }
                        });
                break;

            case 8:
                final MessageDialogConfig tokensConfig = getDialogConfig("noTokens");
                PackageViewUtilsKt.showConfiguredDialog(this, null, getString(R.string.activity_mainMap_seePackagesQuestion),
                        getString(R.string.show), getString(R.string.no),
                        this::onSeePackagesClicked,
                        tokensConfig);
                break;

            default:
                PackageViewUtilsKt.showDialogWithListener(this, request.provider, request.phone, false, true, getString(R.string.ok), null);
                break;
        }
    }

    /**
     * @param view The switch handed to the location permission callback.
     * @param key  Key of the setting that has changed.
     */
    public void onSettingChanged(Switch view, SharedPreferences sharedPreferences, String key) {

        // Each key applies its stored preference to the map directly. initMap replays all four
        // keys once the map, markers and places are ready, so the map starts in the stored state.
        switch (key) {
            case "pl.fenlalia.gjd.SETTINGS_ACCURACY_CIRCLE_VISIBLE":
                // Only the selected item's circle is changed, because circles of other items stay
                // hidden.
                if (selectedItem != null) {
                    final CircleWrapper accuracyCircle = accuracyCircleByItem.get(selectedItem);
                    if (accuracyCircle != null) {
                        accuracyCircle.setVisible(AppPrefs.isAccuracyCircleVisible());
                    }
                }
                break;

            case "pl.fenlalia.gjd.SETTINGS_MY_LOCALIZATION":
                if (AppPrefs.isMyLocalizationEnabled()) {
                    // Turning it on asks for fine location permission and hands the switch to
                    // SwitchResetCallback.
                    requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, new SwitchResetCallback(this, view));
                } else {
                    // Turning own localization off also turns the map's my-location layer off.
                    mapController.setMyLocationEnabled(false);
                }
                break;

            case "pl.fenlalia.gjd.SETTINGS_PLACES_VISIBLE":
                // Toggles both each place's radius circle and its marker; places with neither are
                // skipped.
                final boolean areVisible = AppPrefs.arePlacesVisible();
                for (Place place : GJDApplication.instance.getPlaces()) {
                    // update circle
                    final CircleWrapper circleWrapper = accuracyCircleByItem.get(place);
                    if (circleWrapper != null) {
                        circleWrapper.setVisible(areVisible);
                    }
                    // update marker
                    MarkerWrapper markerWrapper = markerCache.get(place);
                    if (markerWrapper != null && markerWrapper.isValid()) {
                        markerWrapper.setVisible(areVisible);
                    }
                }
                break;

            case "pl.fenlalia.gjd.MAP_TYPE":
                mapController.setMapType(AppPrefs.getMapType());
                break;
        }
    }

    /**
     * Opens the progress dialog at the tracker's current percentage, so 35 shows "35%". The static
     * poll interval is set to 5000 ms here; ChildrenUpdateReceiver calls updatePollInterval when
     * configuration ends.
     */
    public final void showTrackerConfigurationDialog(GpsTracker tracker) {
        final View messageDialogView = getLayoutInflater().inflate(R.layout.dialog_tracker_configuration, null);
        final Dialog dialog = PackageViewUtilsKt.showViewDialog(this, messageDialogView);
        // Clearing actionsListener on dismiss lets updateSelection and refreshTrackerView open a
        // new dialog later.
        dialog.setOnDismissListener(dialogInterface -> actionsListener = null);

        actionsListener = new TrackerConfigurationDialog(dialog, messageDialogView);
        actionsListener.progressBar.setProgress(tracker.getConfigurationPercentage());
        actionsListener.percentageText.setText(String.format(Locale.getDefault(), "%d%%", tracker.getConfigurationPercentage()));

        // poll every 5 seconds while the tracker is being configured
        PollingService.pollIntervalMs = 5000L;
    }

    /**
     * Opens the game page with the user name and the service type name formatted into the URL
     * string.
     */
    public void openGame(View v) {
        startActivity(WebActivity.newIntent(this, getString(R.string.activity_main_map_game_url, GJDApplication.instance.getUserName(), LoconServiceType.ZWD.getName())));
    }

    /**
     * Asks the server for the tracker model's general functionality. A returned count selects an
     * info screen from the upsell schema, which is opened when found. isMapReady is cleared first
     * so the next refreshView does not reselect over that screen.
     */
    public final void showUpsellForTracker(GpsTracker tracker) {
        isMapReady = false;

        executeRequestWithOptions(new SetFunctionalityRequest(
                        ApplicationFunctionality.PERSONAL_TRACKER_GENERAL,
                        tracker.getDeviceModel()),
                new ResultCallbackAdapter() {
                    @Override
                    public void onSuccess(BaseBean response) {
                        CountValue countObject = (CountValue) response;
                        if (countObject.value != null) {
                            UpsellSchema.InfoScreen infoScreen = GJDApplication.instance.upsellSchema.getInfoScreen(countObject.value);
                            if (infoScreen != null) {
                                Intent intent = new Intent(MainMapActivity.this, InfoScreenActivity.class);
                                intent.putExtra("pl.fenlalia.gjd.IntentExtras.INFO_SCREEN", infoScreen);
                                MainMapActivity.this.startActivityForResult(intent, 1);
                            }
                        }
                    }
                }, true);
    }

    /**
     * Rebuilds the header buttons and drawer menu for selectedItem. It hides every optional
     * control first and then shows what the item type and the tracker's function list allow, so
     * each call fully replaces the earlier state.
     */
    public final void refreshSelectedItemActions() {
        if (selectedItem != null) {
            Menu menu = navigationView.getMenu();
            // canBeLocalized means a new localization may start, which is never while one is
            // already running for the item.
            boolean isTracking = GJDApplication.instance.isTracking(selectedItem.getId());
            boolean canBeLocalized = selectedItem.canBeLocalized() && !isTracking;
            if (selectedItem instanceof Child) {
                Child child = (Child) selectedItem;
                // A child with a route point list can be localized only when that list is empty; a
                // child that used to share a route can be localized regardless.
                if (child.getRouteInfo() != null && child.getRouteInfo().points != null) {
                    canBeLocalized &= child.getRouteInfo().points.isEmpty();
                }

                canBeLocalized |= child.wasSharingRoute();
            }
            if (selectedItem instanceof GpsTracker) {
                // During live tracking isTracking becomes true, and the refresh button, which then
                // acts as the off switch, stays enabled only for an online tracker that can be
                // localized.
                if (((GpsTracker) selectedItem).getLiveTrackingStatus()) {
                    isTracking |= ((GpsTracker) selectedItem).getLiveTrackingStatus();
                    canBeLocalized = selectedItem.canBeLocalized() && isTracking && ((GpsTracker) selectedItem).isOnline();
                }
            }

            ActionButtonsHolder actionButtonsHolder = getActionButtonsHolder();
            // The spinner shows while the item is tracking, but only when no live tracking session
            // is active in the application.
            if (isTracking && !GJDApplication.instance.hasLiveTracking()) {
                actionButtonsHolder.progressBar.setVisibility(View.VISIBLE);
                actionButtonsHolder.progressBar.getIndeterminateDrawable().setColorFilter(
                        getResources().getColor(R.color.link), PorterDuff.Mode.MULTIPLY);
            } else {
                actionButtonsHolder.progressBar.setVisibility(View.GONE);
            }
            // Every optional control is hidden first; refresh and history are then shown for both
            // item types.
            actionButtonsHolder.addPlaceButton.setVisibility(View.GONE);
            actionButtonsHolder.chatLayout.setVisibility(View.GONE);
            actionButtonsHolder.unreadChatCountText.setVisibility(View.GONE);
            actionButtonsHolder.historyButton.setVisibility(View.GONE);
            actionButtonsHolder.refreshButton.setVisibility(View.GONE);
            actionButtonsHolder.refreshAnimation.setVisibility(View.GONE);
            actionButtonsHolder.callButton.setVisibility(View.GONE);
            actionButtonsHolder.findWayButton.setVisibility(View.GONE);
            actionButtonsHolder.pulseButton.setVisibility(View.GONE);
            actionButtonsHolder.refreshContainer.setVisibility(View.VISIBLE);
            actionButtonsHolder.refreshButton.setVisibility(View.VISIBLE);
            actionButtonsHolder.historyButton.setVisibility(View.VISIBLE);

            if (selectedItem instanceof Child) {
                actionButtonsHolder.refreshButton.setVisibility(View.VISIBLE);
                actionButtonsHolder.callButton.setVisibility(View.VISIBLE);
                actionButtonsHolder.addPlaceButton.setVisibility(View.VISIBLE);
                // For children, entries that need a position are enabled only once a position
                // exists, while calling and more stay enabled.
                menu.findItem(R.id.localizable_actions_navigation).setEnabled(selectedItem.getPosition() != null);
                menu.findItem(R.id.tracker_actions_add_place).setEnabled(selectedItem.getPosition() != null);
                setViewEnabled(actionButtonsHolder.addPlaceButton, selectedItem.getPosition() != null);
                setViewEnabled(actionButtonsHolder.callButton, true);
                setViewEnabled(actionButtonsHolder.historyButton, selectedItem.getPosition() != null);
                setViewEnabled(actionButtonsHolder.findWayButton, selectedItem.getPosition() != null);
                setViewEnabled(actionButtonsHolder.refreshButton, canBeLocalized);
                setViewEnabled(actionButtonsHolder.moreButton, true);
                getActionButtonsHolder().refreshButton.setText(getString(R.string.activity_mainMap_childMenu_localize));
                getActionButtonsHolder().refreshButton.setOnClickListener(v -> isActionEnabled(v.getId()));
            } else if (selectedItem instanceof GpsTracker) {
                GpsTracker tracker = (GpsTracker) selectedItem;

                menu.findItem(R.id.tracker_actions_add_place).setVisible(tracker.getLatLng() != null);
                // The unread chat count text is reused as a badge for unheard voice messages and
                // stays hidden at zero.
                if (tracker.getNewVoiceMessagesCount() > 0) {
                    actionButtonsHolder.unreadChatCountText.setText(String.valueOf(tracker.getNewVoiceMessagesCount()));
                    actionButtonsHolder.unreadChatCountText.setVisibility(View.VISIBLE);
                } else {
                    actionButtonsHolder.unreadChatCountText.setVisibility(View.GONE);
                }

                // The tracker model's function list decides which drawer entries and header
                // buttons exist.
                final List<TrackerFunction> functions = GJDApplication.instance.getDeviceConfig(tracker.getDeviceModel()).functions;
                setMenuItemVisibility(functions, TrackerFunction.LOCALIZATION_SETTINGS, menu.findItem(R.id.tracker_actions_localization_settings));
                setMenuItemVisibility(functions, TrackerFunction.PLAY_SOUND, menu.findItem(R.id.tracker_actions_find_watch));
                setMenuItemVisibility(functions, TrackerFunction.LISTENING, menu.findItem(R.id.tracker_actions_monitor));
                setMenuItemVisibility(functions, TrackerFunction.CONTACTS, menu.findItem(R.id.tracker_actions_contacts));
                setMenuItemVisibility(functions, TrackerFunction.ALARM, menu.findItem(R.id.tracker_actions_alarm));
                setMenuItemVisibility(functions, TrackerFunction.BLOCK_CALLS, menu.findItem(R.id.tracker_actions_block_calls));

                setMenuItemVisibility(functions, TrackerFunction.SWITCH_OFF, menu.findItem(R.id.tracker_actions_switch_off));

                // refreshContainer is kept only when localization on demand is available, so it
                // never separates an absent button.
                if (setActionVisibility(functions, TrackerFunction.LOCALIZATION_ON_DEMAND, actionButtonsHolder.refreshButton, null, null, null)) {
                    actionButtonsHolder.refreshContainer.setVisibility(View.VISIBLE);
                } else {
                    actionButtonsHolder.refreshContainer.setVisibility(View.GONE);
                }

                // With pulse measurement the pulse button takes the header slot and chat moves to
                // the drawer. Without it, chat, when available, takes the slot and add-place moves
                // to the drawer; with neither, the add-place button stays in the header.
                if (setActionVisibility(functions, TrackerFunction.PULSE_MEASUREMENT,
                        actionButtonsHolder.pulseButton, menu.findItem(R.id.tracker_actions_pulse),
                        actionButtonsHolder.chatLayout, menu.findItem(R.id.tracker_actions_chat))) {

                    setMenuItemVisibility(functions, TrackerFunction.CHAT, menu.findItem(R.id.tracker_actions_chat));
                } else {
                    setActionVisibility(functions, TrackerFunction.CHAT, actionButtonsHolder.chatLayout,
                            menu.findItem(R.id.tracker_actions_chat), actionButtonsHolder.addPlaceButton,
                            menu.findItem(R.id.tracker_actions_add_place));
                }

                setMenuItemVisibility(functions, TrackerFunction.PEDOMETER, menu.findItem(R.id.tracker_actions_pedometer));

                // Resets the refresh button's text and listener for the current live-tracking
                // state.
                updateLiveTrackingControls(null);

                setViewEnabled(actionButtonsHolder.addPlaceButton, selectedItem.getPosition() != null && tracker.canBeLocalized());
                setViewEnabled(actionButtonsHolder.callButton, tracker.canBeLocalized());
                setViewEnabled(actionButtonsHolder.historyButton, tracker.canBeLocalized());
                setViewEnabled(actionButtonsHolder.chatButton, tracker.canBeLocalized());
                setViewEnabled(actionButtonsHolder.findWayButton, selectedItem.getPosition() != null && tracker.accessGranted());
                setViewEnabled(actionButtonsHolder.refreshButton, canBeLocalized);
                setViewEnabled(actionButtonsHolder.pulseButton, tracker.canBeLocalized());

                // Drawer entries: edit is always enabled, navigation and add-place need a position
                // and granted access, and all others need the tracker to be localizable.
                for (int i = 0; i < navigationView.getMenu().size(); i++) {
                    MenuItem n = navigationView.getMenu().getItem(i);
                    switch (n.getItemId()) {
                        case R.id.localizable_actions_edit:
                            n.setEnabled(true);
                            break;
                        case R.id.localizable_actions_navigation:
                        case R.id.tracker_actions_add_place:
                            n.setEnabled(selectedItem.getPosition() != null && tracker.accessGranted());
                            break;
                        default:
                            n.setEnabled(tracker.canBeLocalized());
                            break;
                    }
                }

                // A tracker that can call shows the call button and moves navigation into the
                // drawer; without calling, the find-way button stays in the header and the
                // drawer's navigation entry is hidden.
                setActionVisibility(functions, TrackerFunction.CALL,
                        actionButtonsHolder.callButton, null,
                        actionButtonsHolder.findWayButton, menu.findItem(R.id.localizable_actions_navigation));

                setMenuItemVisibility(functions, TrackerFunction.MEDICINES_REMINDER, menu.findItem(R.id.tracker_actions_medicines_reminder));
                setMenuItemVisibility(functions, TrackerFunction.HEALTH_CARD, menu.findItem(R.id.tracker_actions_health_card));
            }

            menu.findItem(R.id.localizable_actions_edit).setVisible(true);
        }
    }

    /**
     * A tracker opens the right drawer instead. A child gets a popup of child and localizable
     * actions anchored on the more button, with clicks routed through onOptionsItemSelected.
     */
    public void showActionsMenu(ActionButtonsHolder holder, final View anchor) {
        TextView moreButton = holder.moreButton;
        LocalizationInfoActivity.InfoType type = LocalizationInfoActivity.InfoType.getTypeForLocalizable(selectedItem);
        if (selectedItem instanceof GpsTracker) {
            drawerLayout.openDrawer(navigationView);
            return;
        }

        Child child = (Child) selectedItem;

        // The popup is anchored on the more button, not on the anchor parameter.
        PopupMenu popup = new PopupMenu(this, moreButton, Gravity.NO_GRAVITY);
        MenuInflater inflater = popup.getMenuInflater();

        inflater.inflate(R.menu.child_actions, popup.getMenu());
        inflater.inflate(R.menu.localizable_actions, popup.getMenu());
        popup.setOnMenuItemClickListener(this::onOptionsItemSelected);

        popup.getMenu().findItem(R.id.localizable_actions_edit).setVisible(true);
        MenuItem sendSmsItem = popup.getMenu().findItem(R.id.child_actions_send_sms);
        child.canBeLocalized();
        // sending SMS stays hidden
        sendSmsItem.setVisible(false);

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
        // These last two calls decide the shown state: upgrade is visible and check-in hidden,
        // whatever was set just above.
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
            // Reflection reaches PopupMenu's private helper to force icons on; any failure leaves
            // the menu without icons and is swallowed.
            Field mPopup = popup.getClass().getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            Object menuPopupHelper = mPopup.get(popup);
            ((MenuPopupHelper) menuPopupHelper).setForceShowIcon(true);
        } catch (Exception e) {
        }

        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            // Tints each item's icon with the theme primary colour; mutate keeps the tint off
            // shared drawables. Every item in the popup must have an icon for this loop.
            item.getIcon().mutate().setColorFilter(NotificationHelper.resolveThemeColor(this, R.attr.colorPrimary), PorterDuff.Mode.SRC_IN);
        }

        popup.show();
    }

    /**
     * Refreshes the selected item: cancels its locating notification and rebuilds the actions.
     * With a position and animate set it recentres the camera only when the marker is outside the
     * visible region; otherwise a child that cannot be localized triggers a group check. A tracker
     * still configuring opens the progress dialog when none is open.
     */
    public final void updateSelection(boolean animate) {
        if (selectedItem == null)
            return;

        NotificationHelper.cancelLocatingNotification(selectedItem.getId());

        refreshSelectedItemActions();

        if (selectedItem.getPosition() != null && animate) {
            MarkerWrapper marker = markerCache.get(selectedItem);
            if (marker != null && marker.isValid()) {
                GoogleMap map = mapController.googleMap;
                MapDelegateHolder delegate;
                if (map != null) {
                    delegate = new MapDelegateHolder(map.getProjection());
                } else {
                    delegate = null;
                }
                GeoPoint markerPosition = marker.getPosition();
                Projection projection = delegate.delegate;
                boolean inVisibleRegion = false;
                if (projection != null) {
                    LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
                    LatLng latLng = markerPosition.toLatLng();
                    double latitude = latLng.latitude;
                    // Both the latitude range test and bounds.contains must pass for the marker to
                    // count as visible.
                    if (bounds.southwest.latitude <= latitude && latitude <= bounds.northeast.latitude
                            && bounds.contains(latLng)) {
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
                if (actionsListener == null) {
                    showTrackerConfigurationDialog((GpsTracker) selectedItem);
                }
            }
        }
    }

    public final void showAlert(String title, String message) {
        PackageViewUtilsKt.showSimpleDialogWithFlag(this, title, message, false);
    }

    /**
     * Moves the camera only on the main thread and reposts itself there from any other thread. The
     * listener is wrapped so a null one is allowed. An IllegalStateException from the move is
     * retried once the map reports that it has loaded.
     */
    public final void animateCamera(CameraUpdateWrapper cameraUpdate, MapReadyListener listener) {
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
                GoogleMap.OnMapLoadedCallback onMapLoaded = () -> animateCamera(cameraUpdate, listener);
                GoogleMap map = wrapper.googleMap;
                if (map != null) {
                    map.setOnMapLoadedCallback(onMapLoaded);
                }
            }
        } else {
            runOnUiThread(() -> animateCamera(cameraUpdate, listener));
        }
    }

    public final void moveCameraToPosition(GeoPoint position, Integer accuracy, MapReadyListener listener) {
        // Zoom comes from calculateZoom for a positive accuracy and is 14 otherwise, so null, 0
        // and -1 all give 14.
        float zoom = (accuracy != null) && (0 < accuracy) ? PackageViewUtilsKt.calculateZoom(accuracy) : 14f;
        runOnUiThread(() -> {
           // A top padding of one third of the map height moves the point the camera centres on
           // below the top third of the map.
           mapController.setPadding(0, findViewById(R.id.map_layout).getHeight() / 3, 0, 0);
        });
        animateCamera(CameraUpdateWrapper.newLatLngZoom(position, zoom), listener);
    }

    /**
     * Only the positive button opens the packages screen, on request 21.
     */
    public void onSeePackagesClicked(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AnalyticsHelper.logEvent("MainMapActivity", "button_press", "see_packages");
            startActivityForResult(new Intent(this, MyPackagesActivity.class), 21);
        }
    }

    /**
     * Opens the dialer with selectedItem's number without placing the call; selectedItem must be
     * set.
     */
    public final void dialPhoneNumber() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + selectedItem.getMsisdn()));
        startActivity(intent);
    }

    /**
     * Undoes what showDevice set up: pending route refreshes, the snackbar, panels, the drawer
     * lock, the edited place circle, route overlays and the finish marker, the selected marker's
     * info window and circles, and a finished tracker's live route. It then nulls selectedItem,
     * restores every marker to full opacity and removes the one-time-code fragment.
     */
    public final void clearSelection() {
        uiHandler.removeCallbacksAndMessages(null);

        if (infoSnackbar != null && infoSnackbar.isShown()) {
            infoSnackbar.dismiss();
        }

        alertContainer.setVisibility(View.GONE);
        configurationFailedView.setVisibility(View.GONE);
        emptyStateView.setVisibility(View.GONE);
        upsellView.setVisibility(View.GONE);
        infoPanelView.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, navigationView);

        bottomSheetView.setVisibility(View.GONE);

        if ((editedPlaceCircle != null) && editedPlaceCircle.isVisible()) {
            editedPlaceCircle.remove();
            editedPlaceCircle = null;
        }

        if (liveTrackingTask != null) {
            liveTrackingTask.remove();
            liveTrackingTask = null;
        }
        if (configurationTask != null) {
            configurationTask.remove();
            configurationTask = null;
        }

        if (routeMarker != null) {
            routeMarker.remove();
            routeMarker = null;
        }

        if (selectedItem != null) {
            MarkerWrapper oldMarker = markerCache.get(selectedItem);
            // The old marker gets z-index 2 and is moved to the item's position; an item without a
            // position loses its marker instead.
            if (oldMarker != null && oldMarker.isValid()) {
                if (selectedItem.getLatLng() != null) {
                    oldMarker.hideInfoWindow();
                    oldMarker.setZIndex(2);
                    oldMarker.setPosition(selectedItem.getLatLng());
                } else {
                    oldMarker.remove();
                }
            }

            // Circles of trackers attached to the child are removed together with the child's.
            if (selectedItem instanceof Child) {
                for (GpsTracker tracker : ((Child) selectedItem).getAttachedTrackers()) {
                    CircleWrapper circle = accuracyCircleByItem.remove(tracker);
                    if (circle != null) circle.remove();
                }
            }

            // A tracker whose live tracking has ended keeps its animator, but the start polyline
            // is removed and the animator's handler emptied so nothing more is drawn.
            if (selectedItem instanceof GpsTracker && !((GpsTracker) selectedItem).getLiveTrackingStatus()
                    && GJDApplication.instance.routeAnimators.get(Math.abs(selectedItem.getId())) != null) {
                RouteAnimator simulator = GJDApplication.instance.routeAnimators.get(Math.abs(selectedItem.getId()));
                PolylineWrapper startPolyline = simulator.startOverlay;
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
            // selectedItem is nulled before the row is rebound, so it is drawn without the border,
            // and before removeLocalizable, so the rebuilt icon is at normal scale.
            selectedItem = null;
            menuView.clearAnimation();
            childAdapter.refreshItem(item);
            for (MarkerWrapper marker : markerCache.values()) {
                marker.setAlpha(1.0F);
            }
            removeLocalizable(item);
            menuView.setVisibility(View.GONE);
            for (PolylineWrapper polyline : routePolylines) {
                polyline.remove();
            }
            routePolylines.clear();
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ADD_SMART_WATCH_ONE_TIME_CODE_FRAGMENT_TAG");
        if (fragment != null) {
            try {
                // commitAllowingStateLoss allows removal after state has been saved; any
                // IllegalStateException is still swallowed.
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * Opens the info screen chosen by the request's updatedAt value and closes the accuracy
     * snackbar; accuracySnackbar must be set, as it is when its action calls this.
     */
    public void openUpsellInfo(LocationRequest locationRequest, View v) {
        UpsellSchema.InfoScreen upsellInfo = GJDApplication.instance.upsellSchema.getInfoScreen(locationRequest.updatedAt);
        Intent intent = new Intent(this, InfoScreenActivity.class);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.INFO_SCREEN", upsellInfo);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.CALLING_CLASS_NAME", getLocalClassName());
        startActivityForResult(intent, 1);
        accuracySnackbar.dismiss();
        accuracySnackbar = null;
    }

    /**
     * Keeps an item's accuracy circle in step with its position and accuracy. An existing circle
     * is removed when its whole-metre radius or its centre differs, or when accuracy is negative,
     * and a new one is drawn when accuracy is positive. Items without a position are left alone.
     */
    public final void updateAccuracyCircle(TrackableObject item, boolean centerMap) {
        GeoPoint newPosition = item.getPosition();
        if (newPosition != null) {
            CircleWrapper circle = accuracyCircleByItem.get(item);

            // drop the circle when its radius or center no longer matches the item
            if (circle != null) {
                if (item.getLocationAccuracy() >= 0) {
                    Circle radiusSource = circle.delegate;
                    double radius;
                    if (radiusSource != null) {
                        radius = radiusSource.getRadius();
                    } else {
                        radius = 0.0;
                    }
                    // The radius is truncated to an int before comparing. Example: radius 50.0
                    // with accuracy 50 keeps the circle if its centre is unchanged; accuracy 60
                    // removes it and a 60 m circle is drawn below.
                    if ((int) radius == item.getLocationAccuracy()) {
                        Circle centerSource = circle.delegate;
                        GeoPoint center;
                        if (centerSource != null) {
                            LatLng latLng;
                            latLng = centerSource.getCenter();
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

            // Accuracy 0 or below never draws a circle, so one removed above is not replaced.
            if (circle == null && item.getLocationAccuracy() > 0) {
                CircleOptionsBuilder options = CircleOptionsBuilder.create();
                options.setCenter(newPosition);
                options.setRadius(item.getLocationAccuracy());
                options.setFillColor(NotificationHelper.resolveThemeColor(this, R.attr.accuracyCircleFillColor));
                options.setStrokeColor(NotificationHelper.resolveThemeColor(this, R.attr.accuracyCircleStrokeColor));
                options.setStrokeWidth(1f);
                boolean visible = AppPrefs.isAccuracyCircleVisible();
                options.setVisible(visible);

                CircleWrapper newCircle = mapController.addMarker(options);
                if (newCircle != null) {
                    // Only the selected item's new circle can be visible, and only when the
                    // preference allows it; circles of other items start hidden.
                    if (centerMap) {
                        newCircle.setVisible(AppPrefs.isAccuracyCircleVisible());
                    } else {
                        newCircle.setVisible(false);
                    }
                }
                accuracyCircleByItem.put(item, newCircle);
            }
        }
    }

    /**
     * Moves an existing valid marker to the item's position, or creates one from the item's marker
     * options and registers it in both directions of markerCache. An open info window is hidden
     * and shown again so it follows the marker.
     */
    public final void updateMarker(TrackableObject item) {
        if (item.getPosition() != null) {
            MarkerWrapper marker = markerCache.forward.get(item);

            if ((marker != null) && marker.isValid()) {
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
                MarkerWrapper newMarker = mapController.addMarker(item.getMarkerOptions(this, getMarkerIcon(item)));
                markers.reverse.put(newMarker, item);
                markers.forward.put(item, newMarker);
            }
        }
    }

    /**
     * Draws a place's circle on the UI thread. A tapped place, with isNearest true, is always
     * drawn, as the edited circle. Otherwise it is drawn only when some child with a position lies
     * inside the place radius by the haversine distance; trackers are not checked.
     */
    public final void checkPlaceProximity(Place place, boolean isNearest) {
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
                        // The central angle times the mean Earth radius of 6 371 009 m gives
                        // metres. Example: points 0.001 degrees of latitude apart are about 111 m
                        // apart, inside a 150 m radius.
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

        // The circle is looked up on the calling thread; only the drawing is posted to the UI
        // thread.
        CircleWrapper circle = accuracyCircleByItem.get(place);
        runOnUiThread(() -> drawPlaceCircle(place, circle, isNearest));
    }

    /**
     * Returns the screen to a blank map: clears the static queues, the list adapter, the map and
     * every owner-keyed cache, drops the selection and dismisses the configuration dialog. The
     * three signals are replaced because a SingleSubject succeeds once, and a later initMap must
     * wait on fresh ones.
     */
    public final void resetMapState() {
        knownPlaces.clear();
        awaitingLocalizationIds.clear();
        activeLocations.clear();
        isActive = false;
        if (childrenList != null) {
            childrenList.swapAdapter(null, true);
        }
        if (menuView != null) {
            menuView.setVisibility(View.GONE);
        }
        if (mapController.isReady()) {
            mapController.clear();
            // Nulling googleMap makes the next initMap create the map again.
            mapController.googleMap = null;
        }
        if (actionsListener != null) {
            actionsListener.dialog.dismiss();
        }
        selectedItem = null;
        iconCache.clear();
        agreementsByChild.clear();
        locationsById.clear();
        markerCache.forward.clear();
        markerCache.reverse.clear();
        accuracyCircleByItem.clear();

        mapReadySignal = SingleSubject.create();
        markersLoaded = SingleSubject.create();
        locationReadySignal = SingleSubject.create();
    }

    /**
     * Builds and caches a marker icon from the item's avatar, or from a default tracker or child
     * image when no avatar bitmap exists. When isWithinFifteenMinutes is false and there is no
     * alert, the icon is drawn at half alpha; the selected item is scaled by 1.5. The cache key is
     * the id alone, so callers drop the entry when any input changes.
     */
    public final MarkerIcon getMarkerIcon(TrackableObject item) {
        MarkerIcon descriptor = iconCache.get(item.getId());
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
            if (!PackageViewUtilsKt.isWithinFifteenMinutes(item.getLocationTimestamp()) && (item.getAlertType() == null)) {
                altered = drawable.getBitmap();
                if (!altered.isMutable()) {
                    // A bitmap that is not mutable is copied into a mutable ARGB_8888 bitmap
                    // before the canvas draws on it.
                    altered = altered.copy(Bitmap.Config.ARGB_8888, true);
                }

                Canvas canvas = new Canvas(altered);
                // DST_IN with alpha 0x7f keeps each pixel's colour and scales its alpha to about
                // half, 127 of 255.
                canvas.drawColor(0x7f000000, PorterDuff.Mode.DST_IN);
            }
            descriptor = PackageViewUtilsKt.createMarkerIcon(this, null, altered == null ? drawable.getBitmap() : altered, item.equals(selectedItem) ? 1.5f : 1f, item.getAlertType() != null ? item.getAlertType().name() : null, true);
            iconCache.put(item.getId(), descriptor);
        }
        return descriptor;
    }

    /**
     * Caches the header's views so findViewById runs once per header, not on every refresh. Each
     * field is named after the id it is filled from.
     */
    public class ActionButtonsHolder {
        public TextView refreshButton;
        public ImageView refreshAnimation;
        public TextView pulseButton;
        public View refreshContainer;
        public TextView moreButton;
        public TextView unreadChatCountText;
        public View chatLayout;
        public TextView addPlaceButton;
        public TextView historyButton;
        public TextView findWayButton;
        public ProgressBar progressBar;
        public TextView chatButton;
        public TextView callButton;
    }

    /**
     * Builds a shared-element transition from the item's avatar in the list. It returns null when
     * the item is not in the list or its row is off screen, and the screen then starts without a
     * transition.
     */
    public Bundle makeTransitionBundle(TrackableObject object) {
        Bundle sceneTransitionBundle = null;
        int pos = childAdapter.items.indexOf(object);
        if (pos >= 0) {
            View row = childrenList.getLayoutManager().findViewByPosition(pos);
            if (row != null) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, ((ChildViewHolder) childrenList.getChildViewHolder(row)).avatarImage, getString(R.string.activity_childEdit_imageView_transitionName));
                sceneTransitionBundle = options.toBundle();
            }
        }
        return sceneTransitionBundle;
    }


    /**
     * The holder is stored as menuView's tag, so the views of one header are looked up only once.
     */
    public final ActionButtonsHolder getActionButtonsHolder() {
        ActionButtonsHolder holder = (ActionButtonsHolder) menuView.getTag();
        if (holder == null) {
            holder = new ActionButtonsHolder();
            holder.addPlaceButton = menuView.findViewById(R.id.activity_main_map_add_place_button);
            holder.chatButton = menuView.findViewById(R.id.activity_main_map_chat_button);
            holder.chatLayout = menuView.findViewById(R.id.activity_main_map_chat_layout);
            holder.unreadChatCountText = menuView.findViewById(R.id.activity_main_map_unread_chat_messages_text_view);
            holder.historyButton = menuView.findViewById(R.id.activity_main_map_history_button);
            holder.refreshContainer = menuView.findViewById(R.id.activity_main_map_refresh_container);
            holder.refreshButton = menuView.findViewById(R.id.activity_main_map_refresh_button);
            holder.refreshAnimation = menuView.findViewById(R.id.activity_main_map_refresh_anim);
            holder.progressBar = menuView.findViewById(R.id.activity_main_map_refresh_progress_bar);
            holder.callButton = menuView.findViewById(R.id.activity_main_map_call_button);
            holder.moreButton = menuView.findViewById(R.id.activity_main_map_more_button);
            holder.findWayButton = menuView.findViewById(R.id.activity_main_map_find_way_button);
            holder.pulseButton = menuView.findViewById(R.id.activity_main_map_pulse_button);
            menuView.setTag(holder);
        }
        return holder;
    }

    /**
     * Shows the item only when the function is supported, hides it otherwise, and returns which of
     * the two it did.
     */
    public final boolean setMenuItemVisibility(List<TrackerFunction> features, TrackerFunction feature, MenuItem item) {
        if (features.contains(feature)) {
            item.setVisible(true);
            return true;
        } else {
            item.setVisible(false);
            return false;
        }
    }

    /**
     * When the function is supported, shows action, hides icon in its favour and shows iconItem in
     * the drawer. Otherwise hides action, shows icon again and hides iconItem. item is hidden in
     * both cases. Returns whether the function is supported.
     */
    public final boolean setActionVisibility(List<TrackerFunction> features, TrackerFunction feature, View action, @Nullable MenuItem item, @Nullable View icon, @Nullable MenuItem iconItem) {
        if (features.contains(feature)) {
            action.setVisibility(View.VISIBLE);
            if (item != null)
                item.setVisible(false);
            if (icon != null) {
                icon.setVisibility(View.GONE);
                if (iconItem != null)
                    iconItem.setVisible(true);
            }
            return true;
        } else {
            action.setVisibility(View.GONE);
            if (item != null)
                item.setVisible(false);
            if (icon != null) {
                icon.setVisibility(View.VISIBLE);
                if (iconItem != null)
                    iconItem.setVisible(false);
            }
            return false;
        }
    }

    /**
     * Opens the manual page for the selected tracker's device model; selectedItem must be a
     * GpsTracker.
     */
    public void onManualClick(View v) {
        startActivity(WebActivity.newIntent(this, getString(R.string.activity_ralneVio_manualUrl_p1, ((GpsTracker) selectedItem).getDeviceModel())));
    }

    /**
     * Dismiss handler of the configuration-finished dialog; refreshes the tracker's marker and
     * header.
     */
    public void onFindWatchConfirmed(final GpsTracker tracker, DialogInterface dialog) {
        refreshTrackerView(tracker);
    }

    /**
     * Positive button of the find-watch dialog: the selected watch is asked to ring, and the handler
     * confirms the sending with a toast.
     */
    public void onDeleteConfirmed(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            executeRequestWithOptions(new ForwardRequest(selectedItem.getId()), new MainMapWatchMessageHandler(this), true);
        }
    }

    /**
     * Sends a group check for the id; only on success is the id queued in awaitingLocalizationIds
     * for refreshView to update later.
     */
    public final void requestLocalizationById(long id) {
        executeRequestWithOptions(new GroupCheckRequest(id), new ResultCallbackAdapter<StatusResponse>() {
            @Override
            public void onSuccess(StatusResponse result) {
                // the localization result arrives later, remember that it is awaited
                awaitingLocalizationIds.add(id);
            }
        }, true);
    }

    /**
     * Dispatches header buttons, drawer entries and popup items by view or menu id. Every case
     * uses selectedItem, which isActionEnabled checks is set. Unknown ids return false so
     * onOptionsItemSelected can pass them on.
     */
    public final boolean handleActionSelected(int id) {
        Intent intent;
        switch (id) {
            case R.id.run_mode:
                // The favourite flag is flipped locally only after the server accepts the request.
                ActualizeRequest request = new ActualizeRequest(selectedItem);
                executeRequestWithOptions(request, new ResultCallbackAdapter<EmptyBean>() {
                    @Override
                    public void onSuccess(EmptyBean result) {
                        selectedItem.setIsFavourite(!selectedItem.isFavourite());
                        refreshSelectedItemActions();
                    }
                }, false);
                return true;
            case R.id.activity_main_map_call_button:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "call");
                dialPhoneNumber();
                return true;
            case R.id.child_actions_send_sms:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "send_sms");
                intent = new Intent(MainMapActivity.this, SendMessageActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.child_actions_notifications_settings:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "notification_settings");
                intent = new Intent(MainMapActivity.this, NotificationPersonsListActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.child_actions_check_in:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "request_check_in");
                final long selectedId = selectedItem.getId();
                PackageViewUtilsKt.showDialog(MainMapActivity.this, null, getString(R.string.activity_mainMap_requestCheckInQuestion),
                        getString(R.string.send), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    AnalyticsHelper.logEvent("MainMapActivity", "button_press", "request_check_in");
                                    executeRequest(new ChildActionRequest(ServerActionOnChildEnum.SEND_CHECK_IN_REQUEST, selectedId),
                                            new MainMapEmptyResponseHandler(MainMapActivity.this));
                                }
                            }
                        });
                return true;
            case R.id.child_actions_upgrade_localization:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "upgrade_localization");
                intent = new Intent(MainMapActivity.this, LocalizationInfoActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                // Passes the avatar transition bundle, which is null when the row is not visible.
                ActivityCompat.startActivityForResult(this, intent, 1, makeTransitionBundle(selectedItem));
                return true;
            case R.id.localizable_actions_edit:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "edit");
                // Trackers are edited on request 30 with their id; children pass the whole object
                // on request 2 with an avatar transition.
                if (selectedItem instanceof GpsTracker) {
                    intent = new Intent(MainMapActivity.this, DeviceEditActivity.class);
                    intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                    startActivityForResult(intent, 30);
                } else {
                    AnalyticsHelper.logEvent("MainMapActivity", "button_press", "edit");
                    intent = new Intent(MainMapActivity.this, ChildEditActivity.class);
                    intent.putExtra("pl.fenlalia.gjd.LOCALIZABLE", selectedItem);
                    ActivityCompat.startActivityForResult(this, intent, 2, makeTransitionBundle(selectedItem));
                }
                return true;
            case R.id.tracker_actions_add_place:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "add_place_after_localization");
                startActivityForResult(PlacesActivity.newIntent(MainMapActivity.this, selectedItem, "default"), 17);
                return true;
            case R.id.tracker_actions_contacts:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "contacts");
                intent = new Intent(MainMapActivity.this, SmartWatchContactsActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.tracker_actions_alarm:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "alarm");
                intent = new Intent(MainMapActivity.this, SmartWatchAlarmActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.tracker_actions_manual:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "manual");
                startActivityForResult(WebActivity.newIntent(this, getString(R.string.activity_ralneVio_manualUrl_p1, ((GpsTracker) selectedItem).getDeviceModel())), 1);
                return true;
            case R.id.activity_main_map_history_button:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "show_history");
                intent = new Intent(MainMapActivity.this, HistoryActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.tracker_actions_health_card:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "health_card");
                intent = new Intent(MainMapActivity.this, HealthCardActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.tracker_actions_pedometer:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "pedometer");
                intent = new Intent(MainMapActivity.this, PedometerActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.activity_main_map_chat_button:
            case R.id.activity_main_map_chat_layout:
            case R.id.tracker_actions_chat:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "chat");
                intent = new Intent(MainMapActivity.this, ChatActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.tracker_actions_medicines_reminder:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "medicines_reminder");
                intent = new Intent(MainMapActivity.this, MedicinesReminderActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.tracker_actions_block_calls:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "block_calls");
                intent = new Intent(MainMapActivity.this, BlockCallsActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.tracker_actions_localization_settings:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "localization_settings");
                // Localization settings are blocked while movement notifications are enabled; a
                // message is shown instead.
                if (((GpsTracker) selectedItem).isMovementNotificationEnabled()) {
                    PackageViewUtilsKt.showSimpleDialog(MainMapActivity.this, null, getString(R.string.activity_mainMap_localizationSettingsWithGuardianEnabled_message));
                    return true;
                }
                intent = new Intent(MainMapActivity.this, TrackerLocalizationSettingsActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.tracker_actions_monitor:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "find_watch");
                intent = new Intent(MainMapActivity.this, MonitorInfoActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.tracker_actions_pulse:
            case R.id.activity_main_map_pulse_button:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "pulse");
                Fragment pulseFragment = PulseCheckFragment.newInstance(selectedItem.getId());
                // Dismisses the offline snackbar before the full-screen pulse fragment is added.
                if (infoSnackbar != null && infoSnackbar.isShown())
                    infoSnackbar.dismiss();
                replaceFragment(R.id.activity_main_map_fullscreen_fragment_container, pulseFragment, null);
                return true;
            case R.id.tracker_actions_find_watch:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "monitor");
                PackageViewUtilsKt.showDialog(MainMapActivity.this, getString(R.string.activity_mainMap_menu_find_watch),
                        getString(R.string.activity_mainMap_findWatch_dialog_message),
                        getString(R.string.activity_mainMap_findWatch_dialog_positiveButton), getString(R.string.cancel), this::onDeleteConfirmed);
                return true;
            case R.id.tracker_actions_switch_off:
                // This path sends the switch-off request at once, with no confirmation dialog.
                executeRequestWithOptions(new SwitchOffRequest(selectedItem.getId()),
                        new ResultCallbackAdapter<EmptyBean>() {
                            @Override
                            public void onSuccess(EmptyBean result) {
                                // nothing to update after switching the tracker off
                            }
                        }, true);
                return true;
            case R.id.activity_main_map_add_place_button:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "add_place_after_localization");
                startActivityForResult(PlacesActivity.newIntent(MainMapActivity.this, selectedItem, "default"), 17);
                return true;
            case R.id.force_reload:
                // ForceReloadReceiver, registered in onResume for this action, handles the
                // broadcast.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pl.fenlalia.gjd.FORCE_LOCALIZABLES_RELOAD"));
                return true;
            case R.id.activity_main_map_find_way_button:
            case R.id.localizable_actions_navigation:
                if (selectedItem.getPosition() != null) {
                    AnalyticsHelper.logEvent("MainMapActivity", "button_press", "navigation");
                    // the maps URL expects a dot as the decimal separator
                    String lat = String.valueOf(selectedItem.getPosition().latitude).replace(",", ".");
                    String lng = String.valueOf(selectedItem.getPosition().longitude).replace(",", ".");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lng)));
                } else {
                    AnalyticsHelper.logEvent("MainMapActivity", "button_press", "navigation_no_location");
                    String text = selectedItem instanceof Child ? getString(R.string.activity_childAction_info_topMessage_p1, selectedItem.getName()) :
                            getString(R.string.activity_main_map_device_no_location, selectedItem.getName());
                    Toast.makeText(MainMapActivity.this, text, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.activity_main_map_refresh_button:
                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "refresh_localization");
                // Child status 3 requests a group check. An offline tracker only disables the
                // button, and an online one shows the localize dialog. Any other item starts a new
                // location request through removeTracker.
                if (selectedItem instanceof Child && ((Child) selectedItem).getStatus() == 3) {
                    requestLocalizationById(selectedItem.getId());
                } else if (selectedItem instanceof GpsTracker) {
                    if (!((GpsTracker) selectedItem).isOnline()) {
                        getActionButtonsHolder().refreshButton.setEnabled(false);
                    } else {
                        View dialogView = getLayoutInflater().inflate(R.layout.dialog_localize, null, false);
                        final AlertDialog loadingDialog = new AlertDialog.Builder(this, R.style.FullscreenDialog)
                                .setView(dialogView).create();
                        // Shown after 333 ms on a separate handler that onPause does not clear.
                        new Handler().postDelayed(() -> PackageViewUtilsKt.showBlurredLocalizeDialog(this, dialogView, loadingDialog), 333);
                    }
                } else {
                    // removeTracker drops the stored request and sends a new one; the camera then
                    // returns to the known position.
                    removeTracker(selectedItem, true);
                    if (selectedItem.getPosition() != null) {
                        moveCameraToPosition(selectedItem.getPosition(), selectedItem.getLocationAccuracy(), null);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Starts the marker and place loaders, which wait on mapReadySignal, then creates the map when
     * it does not exist or has no markers. When creation finishes, configureMap runs on the UI
     * thread and fires mapReadySignal. A map that already exists with markers is only refreshed.
     */
    public final void initMap() {
        new Thread(this::loadMarkersWhenMapReady).start();
        new Thread(this::loadPlacesWhenMapReady).start();

        final boolean requiresInitialization = mapController.googleMap == null;
        if (requiresInitialization || markerCache.forward.isEmpty()) {
            mapController.initMap((ViewGroup) findViewById(R.id.map_layout), () -> {
                tipView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this));
                // The nested subscriptions wait for map, markers and places in turn; then the
                // preference listener is registered and replayed once per key so the map shows the
                // stored settings.
                mapReadySignal.subscribe(mapReady -> markersLoaded.subscribe(markersReady -> locationReadySignal.subscribe(locationReady -> {
                            final SharedPreferences preferences = AppPrefs.getPreferences();
                            preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
                            preferenceChangeListener.onSharedPreferenceChanged(preferences, "pl.fenlalia.gjd.SETTINGS_MY_LOCALIZATION");
                            preferenceChangeListener.onSharedPreferenceChanged(preferences, "pl.fenlalia.gjd.SETTINGS_PLACES_VISIBLE");
                            preferenceChangeListener.onSharedPreferenceChanged(preferences, "pl.fenlalia.gjd.SETTINGS_ACCURACY_CIRCLE_VISIBLE");
                            preferenceChangeListener.onSharedPreferenceChanged(preferences, "pl.fenlalia.gjd.MAP_TYPE");
                        }
                )));
                runOnUiThread(() -> {
                    configureMap();
                    // mapReadySignal fires only after configureMap, so the loaders find a
                    // configured map.
                    mapReadySignal.onSuccess(true);
                    refreshView();
                });
            });
        } else {
            refreshView();
        }
    }

    @Override
    public PingNotificationReceiver createPingReceiver() {
        // Uses the content view as the snackbar anchor. Movement and SOS alerts select the item
        // and loop alertPlayer until the snackbar is dismissed; a movement alert also turns the
        // routes red for that time.
        return new PingNotificationReceiver(this, null) {
            @Override
            public View getAnchorView() {
                return MainMapActivity.this.findViewById(android.R.id.content);
            }

            @Override
            public void onSnackbarShown(final AlertLocation alert, final TrackableObject object, Snackbar snackbar) {
                if (AlertType.TRACKER_MOVEMENT.equals(alert.alertType) || AlertType.SOS.equals(alert.alertType)) {
                    if (AlertType.TRACKER_MOVEMENT.equals(alert.alertType)) {
                        routeColor = alertStateOn;
                        MainMapActivity.updateRouteColors(MainMapActivity.this);
                    }
                    snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                            if (AlertType.TRACKER_MOVEMENT.equals(alert.alertType)) {
                                routeColor = alertStateOff;
                                MainMapActivity.updateRouteColors(MainMapActivity.this);
                            }
                            // Stops and releases the player only while it is playing; any error is
                            // ignored.
                            try {
                                if (MainMapActivity.this.alertPlayer != null && MainMapActivity.this.alertPlayer.isPlaying()) {
                                    MainMapActivity.this.alertPlayer.stop();
                                    MainMapActivity.this.alertPlayer.release();
                                    MainMapActivity.this.alertPlayer = null;
                                }
                            } catch (Exception e) {
                                //ignore
                            }
                        }
                    });
                    MainMapActivity.handleItemUpdate(MainMapActivity.this, object);
                    try {
                        MainMapActivity.this.alertPlayer.setLooping(true);
                        MainMapActivity.this.alertPlayer.start();
                    } catch (Exception e) {
                        //ignore
                    }
                } else if (AlertType.REMOVE_FROM_HAND.equals(alert.alertType)) {
                }
            }
        };
    }

    /**
     * Must run on the UI thread.
     */
    public final void configureMap() {
        // Hides the my-location button, map toolbar and compass, then installs the marker and info
        // window handlers and restores the map type radio from the preference.
        final UiSettingsWrapper uiSettingsWrapper = mapController.getUiSettings();
        UiSettings uiSettings = uiSettingsWrapper.delegate;
        if (uiSettings != null) {
            uiSettings.setMyLocationButtonEnabled(false);
        }
        uiSettingsWrapper.setMapToolbarEnabled(false);
        uiSettings = uiSettingsWrapper.delegate;
        if (uiSettings != null) {
            uiSettings.setCompassEnabled(false);
        }

        // Tapping the selected item's marker passes the tap to its provider's holder when there is
        // one; tapping any other item selects it. Tapping a place removes an earlier edited circle
        // and draws this place's circle as the edited one. False is returned for every marker.
        mapController.setOnMarkerClickListener(new MarkerFilter() {
            @Override
            public boolean accept(MarkerWrapper marker) {
                final MarkerProvider object = markerCache.reverse.get(marker);
                if (object instanceof TrackableObject) {
                    if (selectedItem != null && selectedItem.equals(object)) {
                        final ViewProvider viewProvider = agreementsByChild.get(object);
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
                    if (editedPlaceCircle != null && editedPlaceCircle.isVisible()) {
                        editedPlaceCircle.remove();
                        editedPlaceCircle = null;
                    }
                    checkPlaceProximity((Place) object, true);
                }
                return false;
            }
        });

        // Both methods find the marker's owner and then its provider. A provider with a holder
        // makes info window taps go to that holder; otherwise a tap hides the window. An owner
        // without a provider gets null from both methods.
        mapController.setOnMapLoadedListener(new PlaceInfoAdapter(){

            @Override
            public View getInfoWindow(MarkerWrapper marker) {
                final MarkerProvider object = markerCache.reverse.get(marker);
                final ViewProvider viewProvider = agreementsByChild.get(object);
                if (viewProvider != null) {
                    MarkerSelectionListener listener = viewProvider.createHolder(MainMapActivity.this);
                    if (listener != null) {
                        mapController.setOnInfoWindowClickListener(listener);
                    } else {
                        mapController.setOnInfoWindowClickListener(MarkerWrapper::hideInfoWindow);
                    }
                    return viewProvider.createView(MainMapActivity.this);
                }
                return null;
            }

            @Override
            public View getInfoContents(MarkerWrapper marker) {
                final MarkerProvider object = markerCache.reverse.get(marker);
                final ViewProvider viewProvider = agreementsByChild.get(object);
                if (viewProvider != null) {
                    MarkerSelectionListener listener = viewProvider.createHolder(MainMapActivity.this);
                    if (listener != null) {
                        mapController.setOnInfoWindowClickListener(listener);
                    } else {
                        mapController.setOnInfoWindowClickListener(MarkerWrapper::hideInfoWindow);
                    }

                    return viewProvider.getView();
                }
                return null;
            }
        });

        bottomPanelView.setVisibility(View.VISIBLE);

        // Only 1 and 4 check a radio; any other stored type leaves both unchecked.
        final int mapType = AppPrefs.getInt("pl.fenlalia.gjd.MAP_TYPE", 1);
        switch (mapType) {
            // normal map
            case 1: {
                mapTypeDefaultButton.setChecked(true);
                break;
            }
            // hybrid map
            case 4: {
                mapTypeSatelliteButton.setChecked(true);
                break;
            }
        }
    }

    /**
     * Drops the item's cached icon and, when it has a marker, sets a freshly built icon, keeping
     * its info window open if it was.
     */
    public void removeLocalizable(TrackableObject object) {
        iconCache.remove(object.getId());

        final MarkerWrapper marker = markerCache.forward.get(object);
        if (marker != null) {
            final boolean showInfo = marker.isInfoWindowShown();
            final MarkerIcon descriptor = getMarkerIcon(object);
            marker.setIcon(descriptor);
            if (showInfo) {
                marker.showInfoWindow();
            }
        }
    }


    /**
     * Runs on a computation thread after markers load and shows the localizable item with the
     * newest location timestamp, 100 ms later through delayHandler. With none localizable and no
     * location permission, the camera frames the places instead.
     */
    public void centerOnLatestLocalizable(Boolean result) throws Exception {
        HideMapOverlayListener listener = new HideMapOverlayListener(this);
        final ArrayList<TrackableObject> trackableObjects = new ArrayList<>(GJDApplication.instance.getChildren());
        trackableObjects.addAll(GJDApplication.instance.getGpsTrackers());
        if (trackableObjects.size() >= 1) {
            TrackableObject most = trackableObjects.get(0);
            if (trackableObjects.size() > 1) {
                for (TrackableObject object : trackableObjects) {
                    if (object != null && object.canBeLocalized()) {
                        // A pick that cannot be localized is replaced by any item that can, then
                        // newer timestamps win. Example: localizable items with timestamps 100,
                        // 300 and 200 pick 300.
                        if (most.getLocationTimestamp() < object.getLocationTimestamp() || !most.canBeLocalized()) {
                            most = object;
                        }
                    }
                }
            }
            if (most != null && most.canBeLocalized()) {
                final TrackableObject finalMost = most;
                delayHandler.postDelayed(() -> {
                    showDevice(finalMost);
                    emptyStateView.setVisibility(View.GONE);
                }, 100L);
                return;
            }
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!GJDApplication.instance.getPlaces().isEmpty()) {
                // One place zooms according to its radius; several are framed together with no
                // padding.
                if (GJDApplication.instance.getPlaces().size() == 1) {
                    final Place first = (Place) GJDApplication.instance.getPlaces().get(0);
                    moveCameraToPosition(first.getLocation(), first.radius, listener);
                } else {
                    final BoundsBuilder builder = new BoundsBuilder();
                    for (Place place : GJDApplication.instance.getPlaces()) {
                        builder.include(place.getLocation());
                    }
                    animateCamera((CameraUpdateWrapper.newLatLngBounds(builder, 0)), listener);
                }
            } else {
                emptyStateView.post(() -> {
                    emptyStateView.setVisibility(View.GONE);
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Result codes are compared as the started screens return them. -10017 skips everything,
        // and invalidateOptionsMenu runs after every result.
        if (responseCode != -10017) {
            if (responseCode == -12) {
                // Rebuilds the whole map from scratch.
                resetMapState();
                initMap();
            } else if (responseCode == -11 || responseCode == -30) {
                // data must be non-null here. All cached icons are dropped so every marker
                // rebuilds its icon, then the changed item is refreshed.
                long id = data.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE);
                TrackableObject object = GJDApplication.instance.getTrackerOrChild(id);
                if (object != null) {
                    // removes all the cached marker icons
                    iconCache.clear();
                    onItemUpdated(object);
                }
            } else if (responseCode == -24 || responseCode == -25) {
                // An item was removed: the selection is cleared, pending reselection cancelled and
                // the configuration dialog closed; its notifications are cancelled, its trackers
                // detached, and its row, circle and marker removed.
                final TrackableObject object = (TrackableObject) data.getParcelableExtra("pl.fenlalia.gjd.LOCALIZABLE");
                clearSelection();
                // This is Integer.MIN_VALUE, the value that means lastTrackerId has nothing to
                // reselect.
                lastTrackerId = -2147483648L;
                tipView.setVisibility(View.GONE);
                if (actionsListener != null) {
                    if (actionsListener.dialog.isShowing()) {
                        actionsListener.dialog.dismiss();
                    }
                }
                if (object != null) {
                    NotificationHelper.cancelAllNotificationsFor(object.getId());
                    if (object instanceof Child) {
                        Child c = (Child) object;
                        for (GpsTracker tracker : c.getAttachedTrackers()) {
                            tracker.setAttachedToChildId(null);
                            onItemUpdated(tracker);
                        }

                    }
                    if (childAdapter != null) {
                        final int position = childAdapter.items.indexOf(object);
                        childAdapter.items.remove(object);
                        if (position >= 0) {
                            childAdapter.notifyItemRemoved(position);
                        }
                    }
                    try {
                        CircleWrapper circleWrapper = accuracyCircleByItem.remove(object);
                        if (circleWrapper != null) {
                            circleWrapper.remove();
                        }
                        // forward.remove returns the marker, which is then removed from reverse; a
                        // NullPointerException here is ignored.
                        final Object removedMarker = markerCache.forward.remove(object);
                        markerCache.reverse.remove(removedMarker);
                        MarkerWrapper markerWrapper = (MarkerWrapper) removedMarker;
                        if (markerWrapper != null) {
                            markerWrapper.remove();
                        }
                    } catch (NullPointerException e) {
                    }
                    // With no devices left the map is cleared entirely.
                    if (!GJDApplication.instance.hasDevices()) {
                        mapController.clear();
                    }
                }
            } else if (responseCode == -26 || responseCode == -29) {
                if (data != null) {
                    // An item was added: it is logged as the first or a later child, appended to
                    // the list, and remembered in lastTrackerId so refreshView selects it.
                    TrackableObject localizable = GJDApplication.instance.getTrackerOrChild(
                            data.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", -2147483648L));
                    String action;

                    if (GJDApplication.instance.getChildren() != null && GJDApplication.instance.getChildren().size() == 1) {
                        action = "add_relative_first";
                    } else {
                        action = "add_relative_next";
                    }

                    AnalyticsHelper.logEvent("MainMapActivity", action, null);

                    if (localizable != null) {
                        lastTrackerId = localizable.getId();
                        if (childAdapter != null) {
                            childAdapter.items.add(localizable);
                            childAdapter.notifyItemInserted(childAdapter.items.indexOf(localizable));
                        }
                        localizable.getPosition();
                    }
                }
            } else if (responseCode == -37) {
                final TrackableObject selected = selectedItem;
                if (selected instanceof GpsTracker) {
                    GpsTracker tracker = (GpsTracker) selected;
                    if (GpsTracker.ConfigurationStatus.ERROR.equals(tracker.getConfigurationStatus())) {
                        // Resets a failed configuration to processing at 0%, so the progress
                        // dialog opens at the next selection refresh.
                        tracker.setConfigurationPercentage(0);
                        tracker.setConfigurationStatus(GpsTracker.ConfigurationStatus.PROCESSING);
                    }
                }
            } else if (responseCode == -42) {
                // After the first place is added, a dialog names the place and its first connected
                // object; dismissing it leads to the movie onboarding.
                if (GJDApplication.instance.getPlaces().size() == 1) {
                    final MessageDialogConfig config = getDialogConfig("placeAdded");
                    final DialogInterface.OnDismissListener dismissListener = this::onLocalizationIntroDismissed;

                    final Place parcel = (Place) GJDApplication.instance.getPlaces().get(0);

                    View promotionDialogLayout = getLayoutInflater().inflate(R.layout.add_first_place_dialog_layout, null, false);
                    Dialog promotionDialog = new AlertDialog.Builder(this).setView(promotionDialogLayout).create();
                    if (parcel != null && !parcel.connectedObjects.isEmpty()) {
                        String string = parcel.name;
                        String circleOwner = parcel.connectedObjects.get(0).objectName;

                        TextView description = (TextView) promotionDialogLayout.findViewById(R.id.add_first_place_dialog_text_view);
                        Button button = (Button) promotionDialogLayout.findViewById(R.id.add_first_place_dialog_ok_button);

                        description.setText(PackageViewUtilsKt.htmlToSpanned(getString(R.string.activity_main_map_add_first_place_dialog_info, circleOwner, string)));
                        button.setOnClickListener(v -> promotionDialog.dismiss());
                        promotionDialog.setOnDismissListener(dismissListener);
                        PackageViewUtilsKt.configureAndShow(promotionDialog, config, null, description, button, null, circleOwner, string);
                    }
                }
                String action;

                if (GJDApplication.instance.getPlaces() != null && GJDApplication.instance.getPlaces().size() == 1) {
                    action = "add_zone_first";
                } else {
                    action = "add_zone_next";
                }
                AnalyticsHelper.logEvent("MainMapActivity", action, null);

            } else if (responseCode == 50006) {
                // Passes the onboarding-only result up to the caller and finishes.
                Intent intent = new Intent();
                intent.setAction("pl.fenlalia.gjd.ONBOARDING_ONLY");
                setResult(50006, intent);
                finish();
            } else if (responseCode == -47) {
                PackageViewUtilsKt.showMovieOnboardingDialog(this, getDialogConfig("welcomeTour"));
                clearSelection();
            } else if (requestCode == 50002) {
                // Stores the selected item's invitation time, which showLocationAgreementDialog
                // compares against its 15-second window.
                if (selectedItem != null) {
                    GJDApplication.instance.setTimestamp(selectedItem.getId(), System.currentTimeMillis());
                }
            } else if (requestCode == 41 && responseCode == 0) {
                // A cancelled result, code 0, from request 41 or 42 finishes this screen with
                // -10000; request 42 is the add-child screen that refreshView opens.
                setResult(-10000);
                finish();
            } else if (requestCode == 42 && responseCode == 0) {
                setResult(-10000);
                finish();
            } else {
                super.onActivityResult(requestCode, responseCode, data);
            }
        }

        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel, then closes the drawer, and leaves only when
        // backPressEnabled is set; otherwise it is consumed.
        if (SlidingUpPanelLayout.PanelState.EXPANDED.equals(slidingPanel.getPanelState())) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
        } else {
            if (backPressEnabled) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTransparentStatusBar(true);
        actionBarHidden = true;
        canShowFeedback = false;
        super.onCreate(savedInstanceState);

        // All view binding, listeners and receivers are set up only when sessionValid is true.
        // Otherwise every field below stays null, and later callbacks must not assume they exist.
        if (sessionValid) {
            // Receivers are created here but registered only in onResume.
            localizationReceiver = new LocationReceiver();
            redrawReceiver = new ChildrenUpdateReceiver();
            agreementReceiver = new ChildConsentReceiver();
            emptyReceiver = new EmptyReceiver();
            liveTrackingReceiver = new LiveTrackingReceiver();
            forceReloadReceiver = new ForceReloadReceiver();

            menuView = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_menu_view);
            noChildrenView = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_no_children_layout);
            configurationFailedView = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_configuration_failed_view);
            upsellView = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_upsell_after_configure_view);
            innerFragmentContainer = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_inner_fragment_container);
            childrenList = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_children_recycler_view);
            emptyStateView = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_progress);
            tipView = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_tip_top_layout);
            tipTitleText = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_tip_top_layout_title_text_view);
            tipContentText = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_tip_top_layout_content_text_view);
            tipActionButton = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_top_layout_button);
            navigationView = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_right_drawer);
            distanceRemainedText = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_route_toolbar_distance_remained_text_view);
            endTimeText = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_route_toolbar_end_time_text_view_text_view);
            bottomSheetView = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_toolbar_route_info);
            lastUpdateText = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_route_toolbar_time_left_text_view);
            infoPanelView = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_pedometer_container);
            pedometerValue = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_pedometer_value);
            slidingPanel = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_sliding_layout);
            gameButton = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_game_image_button);
            bottomPanelView = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_settings_image_button);
            mapTypeDefaultButton = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_settings_map_type_default_radio_button);
            mapTypeSatelliteButton = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_settings_map_type_satellite_radio_button);
            alertContainer = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_alert_container);
            alertNameText = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_alert_localizable_name_text_view);
            alertCategoryText = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_alert_description_text_view);
            alertTimeText = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_alert_time_text_view);
            alertDetailsButton = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_alert_more_text_view);
            operatorLogoView = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_logo_operator_image_view);

            Switch myLocalizationSwitch = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_settings_my_localization_switch);
            Switch zonesSwitch = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_settings_zones_switch);
            Switch accuracyCircleSwitch = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_settings_accuracy_circle_switch);

            TextView versionText = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_left_drawer_version_text_view);

            View reconfigureButton = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_configuration_failed_layout_reconfigure_button);

            findViewById(pl.fenlalia.gjd_zwd.R.id.huawei_map_view);
            // MapView needs onCreate with the saved state; the lifecycle overrides below forward
            // the remaining calls.
            mapController.mapView = (MapView) findViewById(pl.fenlalia.gjd_zwd.R.id.google_map_view);
            MapView mapView = mapController.mapView;
            if (mapView != null) {
                mapView.onCreate(savedInstanceState);
            }

            changeNumberText = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_configuration_failed_change_number_text_view);
            // Asks for a new number and resends the configuration with whatever was typed.
            changeNumberText.setOnClickListener(v -> {
                final EditText editText = new EditText(this);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);

                PackageViewUtilsKt.showCustomDialog(this,
                        getString(pl.fenlalia.gjd_zwd.R.string.activity_mainMap_trackerConfiguration_failed_message_dialog_text),
                        editText,
                        getString(pl.fenlalia.gjd_zwd.R.string.activity_mainMap_dialog_tracker_configuration_dialog_button),
                        null,
                        (dialog, which) -> executeRequest(new RouteRequest(selectedItem.getId(), editText.getText().toString()), new MainMapGpsConfigHandler(this)));
            });

            // Retries configuration with the tracker's current number.
            reconfigureButton.setOnClickListener(v -> executeRequest(new RouteRequest(selectedItem.getId(), selectedItem.getMsisdn()), new GpsConfigurationListener(this)));

            childrenList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            childrenList.setItemAnimator(new HolderTypes<>(false));

            final ActionButtonsHolder actionButtonsHolder = getActionButtonsHolder();
            // The more button opens the actions menu. Every other button goes through the shared
            // id-based handler below.
            actionButtonsHolder.moreButton.setOnClickListener(v -> showActionsMenu(actionButtonsHolder, v));

            // isActionEnabled dispatches on the clicked view's id, so each view given this listener
            // needs an id it recognises.
            View.OnClickListener ocl = v -> MainMapActivity.this.isActionEnabled(v.getId());

            actionButtonsHolder.refreshButton.setOnClickListener(ocl);
            actionButtonsHolder.addPlaceButton.setOnClickListener(ocl);
            actionButtonsHolder.chatButton.setOnClickListener(ocl);
            actionButtonsHolder.historyButton.setOnClickListener(ocl);
            actionButtonsHolder.callButton.setOnClickListener(ocl);
            actionButtonsHolder.findWayButton.setOnClickListener(ocl);
            actionButtonsHolder.pulseButton.setOnClickListener(ocl);

            versionText.setText("7.2.11");

            // The tip banner can be swiped away in any direction, but only while it is visible; a
            // dismissed tip logs its id from the view tag.
            SwipeDismissBehavior<LinearLayout> behavior = new SwipeDismissBehavior<LinearLayout>() {
                @Override
                public boolean canSwipeDismissView(@NonNull View child) {
                    return MainMapActivity.this.tipView.getVisibility() == View.VISIBLE;
                }
            };
            //set swipe direction
            behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_ANY);
            behavior.setListener(new SwipeDismissBehavior.OnDismissListener() {
                @Override
                public void onDismiss(View view) {
                    if (MainMapActivity.this.tipView.getTag() != null) {
                        AnalyticsHelper.logEvent("tips", "closed",
                                String.valueOf(((Long) MainMapActivity.this.tipView.getTag()).longValue()));
                    }
                }

                @Override
                public void onDragStateChanged(int state) {
                }
            });
            // set the behaviors
            CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) tipView.getLayoutParams();
            coordinatorParams.setBehavior(behavior);

            navigationView.inflateMenu(pl.fenlalia.gjd_zwd.R.menu.localizable_actions);
            navigationView.inflateMenu(pl.fenlalia.gjd_zwd.R.menu.tracker_actions);

            navigationView.setNavigationItemSelectedListener(item -> {
                drawerLayout.closeDrawer(navigationView);
                return onOptionsItemSelected(item);
            });

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, navigationView);

            // Route colours: red while a movement alert shows, the theme primary colour otherwise.
            alertStateOff = NotificationHelper.resolveThemeColor(this, pl.fenlalia.gjd_zwd.R.attr.colorPrimary);
            alertStateOn = Color.RED;
            routeColor = alertStateOff;
            accuracyCircleRadius = PackageViewUtilsKt.dpToPx(this, 3.0F);

            uiHandler = new Handler();

            // Disabled drawer entries are grey; enabled ones use the primary text colour and the
            // accent tint.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{android.R.attr.state_enabled} // enabled
            };

            int[] textColors = new int[]{
                    Color.GRAY,
                    NotificationHelper.resolveThemeColor(this, android.R.attr.textColorPrimary)};

            int[] tintColors = new int[]{
                    Color.GRAY,
                    NotificationHelper.resolveThemeColor(this, pl.fenlalia.gjd_zwd.R.attr.colorAccent)
            };

            ColorStateList textColorList = new ColorStateList(states, textColors);
            ColorStateList tintList = new ColorStateList(states, tintColors);
            navigationView.setItemTextColor(textColorList);
            navigationView.setItemIconTintList(tintList);

            // The stored my-localization setting is forced off when fine location permission is
            // not granted.
            AppPrefs.putBoolean("pl.fenlalia.gjd.SETTINGS_MY_LOCALIZATION", AppPrefs.isMyLocalizationEnabled()
                    && ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED);

            slidingPanel.setFadeOnClickListener(v -> slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));

            bottomPanelView.setOnClickListener(v -> slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED));

            // set initial states of switches and prefs listener
            myLocalizationSwitch.setChecked(AppPrefs.isMyLocalizationEnabled());
            zonesSwitch.setChecked(AppPrefs.arePlacesVisible());
            accuracyCircleSwitch.setChecked(AppPrefs.isAccuracyCircleVisible());

            myLocalizationSwitch.setOnCheckedChangeListener(MainMapActivity::onMyLocalizationChecked);
            zonesSwitch.setOnCheckedChangeListener(MainMapActivity::onPlacesVisibleChecked);
            accuracyCircleSwitch.setOnCheckedChangeListener(MainMapActivity::setAccuracyCircleVisible);
            mapTypeDefaultButton.setOnCheckedChangeListener(MainMapActivity::onNormalMapChecked);
            mapTypeSatelliteButton.setOnCheckedChangeListener(MainMapActivity::onSatelliteMapChecked);

            // Captures the my-localization switch so the permission callback can receive it.
            preferenceChangeListener = (sharedPreferences, key) -> onSettingChanged(myLocalizationSwitch, sharedPreferences, key);

            gameButton.setOnClickListener(this::openGame);
            gameButton.setVisibility(View.VISIBLE);

            // Marker texts may be overridden from the config stored under this key.
            ChildMarkerInfo.sharedTexts = loadConfig("localizationDescriptionTextOverrides", ChildMarkerInfo.MarkerTexts.class);

            if (getToolbar() != null) {
                getToolbar().setBackgroundColor(getResources().getColor(pl.fenlalia.gjd_zwd.R.color.transparent));
            }

            operatorLogoView.setVisibility(View.VISIBLE);

            final String operatorUrl;
            // The current operator's ordinal picks a logo and a link; 3 and 4 share one. Any other
            // ordinal hides the logo.
            switch (GJDApplication.instance.getCurrentOperator().ordinal()) {
                case 0:
                    operatorLogoView.setImageResource(pl.fenlalia.gjd_zwd.R.drawable.play_logo_rounded);
                    operatorUrl = getString(pl.fenlalia.gjd_zwd.R.string.activity_main_map_operator_logo_link_play);
                    break;
                case 1:
                    operatorLogoView.setImageResource(pl.fenlalia.gjd_zwd.R.drawable.plus_logo_rounded);
                    operatorUrl = getString(pl.fenlalia.gjd_zwd.R.string.activity_main_map_operator_logo_link_plus);
                    break;
                case 3:
                case 4:
                    operatorLogoView.setImageResource(pl.fenlalia.gjd_zwd.R.drawable.orange_logo_rounded);
                    operatorUrl = getString(pl.fenlalia.gjd_zwd.R.string.activity_main_map_operator_logo_link_orange);
                    break;
                case 2:
                    operatorLogoView.setImageResource(pl.fenlalia.gjd_zwd.R.drawable.tmobile_logo_rounded);
                    operatorUrl = getString(pl.fenlalia.gjd_zwd.R.string.activity_main_map_operator_logo_link_tmobile);
                    break;
                default:
                    operatorLogoView.setVisibility(View.GONE);
                    operatorUrl = null;
            }

            // A hidden logo has a null URL and cannot be clicked.
            operatorLogoView.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(operatorUrl)), 1));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rebuilt on every invalidation; the run-mode item is always removed.
        menu.clear();
        getMenuInflater().inflate(pl.fenlalia.gjd_zwd.R.menu.main_map, menu);
        menu.removeItem(pl.fenlalia.gjd_zwd.R.id.run_mode);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Tears down the map view, empties both handlers, clears the map state and cancels all
        // notifications.
        super.onDestroy();
        mapController.onDestroy();
        iconCache.clear();
        delayHandler.removeCallbacksAndMessages(null);
        delayedHandler.removeCallbacksAndMessages(null);
        resetMapState();
        NotificationHelper.cancelAllNotifications();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapController.onLowMemory();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        intent.toString();
        // Stores the new intent so the next refreshView handles it.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // isActionEnabled gets the first chance, and the base class is asked only if it declines. An
        // item neither handles shows a toast and reports false.
        if (isActionEnabled(item.getItemId()) || super.onOptionsItemSelected(item)) {
            return true;
        }

        Toast.makeText(this, getString(pl.fenlalia.gjd_zwd.R.string.global_actionUnavailable), Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void onPause() {
        // Stops everything that would touch the screen while hidden: the preference listener, the
        // timer, the receivers and the handlers. The selection is kept in lastTrackerId and
        // cleared, so refreshView can restore it.
        super.onPause();
        mapController.onPause();
        AppPrefs.getPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        // mainMapActive false lets the next onResume do its full setup again.
        GJDApplication.instance.mainMapActive = false;
        GJDApplication.instance.cancelTimer();
        if (receiversRegistered) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localizationReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(redrawReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(agreementReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(emptyReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(liveTrackingReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(forceReloadReceiver);
            receiversRegistered = false;
        }

        if (selectedItem != null) {
            lastTrackerId = selectedItem.getId();
            clearSelection();
        }

        delayedHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Registered for the new-routes action in onResume; receiving it has no effect.
     */
    public class EmptyReceiver extends BroadcastReceiver {
        // do nothing
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public void onResume() {
        // Sets up only with children loaded, a login present and the activity not finishing, and
        // only once per mainMapActive cycle: receivers, a map rebuild or refresh, and a timer for
        // children not yet localizable. The form check runs on every qualifying resume.
        super.onResume();
        mapController.onResume();
        if (GJDApplication.instance.dataStore.children != null
                && !TextUtils.isEmpty(GJDApplication.instance.dataStore.login)
                && !isFinishing()) {
            if (!GJDApplication.instance.mainMapActive) {
                GJDApplication.instance.mainMapActive = true;

                if (!receiversRegistered) {
                    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(localizationReceiver, new IntentFilter("pl.fenlalia.gjd.action.REFRESH_LOCATING_CHILD"));
                    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(redrawReceiver, new IntentFilter("pl.fenlalia.gjd.action.REDRAW_CHILDREN_DATA"));
                    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(agreementReceiver, new IntentFilter("pl.fenlalia.gjd.action.CHILD_GOT_LOC_AGREE"));
                    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(emptyReceiver, new IntentFilter("pl.fenlalia.gjd.NEW_ROUTES"));
                    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(forceReloadReceiver, new IntentFilter("pl.fenlalia.gjd.FORCE_LOCALIZABLES_RELOAD"));

                    IntentFilter intentFilter = new IntentFilter("pl.fenlalia.gjd.LIVE_TRACKING_INFO");
                    intentFilter.addAction("pl.fenlalia.gjd.LIVE_TRACKING_EXTEND");
                    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(liveTrackingReceiver, intentFilter);

                    receiversRegistered = true;
                }

                if (mapController.isReady()) {
                    // A sync newer than the last check, or a map that is not ready, rebuilds the
                    // map; otherwise it is only refreshed.
                    if (GJDApplication.instance.dataStore.lastSyncTime > lastLocationCheckTime) {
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
                application.cancelTimer();
                if (application.dataStore.children != null) {
                    // Each child that cannot be localized gets an awaiting-agreement notification
                    // and is polled by ChildLocationTask every 5000 ms, starting at once.
                    ArrayList<Child> childrenToLocate = new ArrayList<>();
                    for (Child child : new ArrayList<>(application.dataStore.children)) {
                        if (!child.canBeLocalized()) {
                            childrenToLocate.add(child);
                            NotificationHelper.showAwaitingAgreementNotification(application, child);
                        }
                    }
                    application.timer = new Timer();
                    application.timer.scheduleAtFixedRate(new ChildLocationTask(application, childrenToLocate), 0L, 5000L);
                }
                /** TIMER END**/
            }

            final boolean showForm =
                    FirebaseRemoteConfig.getInstance().getBoolean("show_form");
            final String formAccess = FirebaseRemoteConfig.getInstance().getString("form_access");
            final String formLink = FirebaseRemoteConfig.getInstance().getString("form_link");
            // The form is offered once, when remote config enables it with a link and its access
            // ordinal matches: 0 for all, 1 trackers and no children, 2 children and no trackers.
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
        // MapView needs every lifecycle call forwarded; this method and the start and stop
        // overrides do so.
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

    /**
     * Continues from the agreement dialog into place onboarding.
     */
    public void onOnboardingDismissed(TrackableObject trackableObject, DialogInterface dialogInterface) {
        showPlaceOnboarding(trackableObject);
    }

    @Override
    public void onDeleteRequested(long id) {
        // When the deleted id is the selection, it is cleared and the tracker with that id is
        // looked up and shown; a null result leaves nothing selected.
        TrackableObject item = selectedItem;
        if (item != null && item.getId() == id) {
            GpsTracker tracker = NotificationHelper.findGpsTracker(GJDApplication.instance.getGpsTrackers(), id);
            clearSelection();
            showDevice(tracker);
        }
    }

    /**
     * Adds a place marker with its category icon tinted in the primary colour, hidden when places
     * are switched off, registers it in both directions of markerCache and makes the place its own
     * info provider.
     */
    public void addPlaceMarker(Place place) {
        BiMap<MarkerProvider, MarkerWrapper> biMap = markerCache;
        GoogleMapWrapper googleMapWrapper = mapController;

        MarkerOptionsBuilder markerOptionsBuilder =
                MarkerOptionsBuilder.create();

        markerOptionsBuilder.setPosition(place.getLocation());
        Bitmap icon = ImageUtils.tintDrawable(this, place.category.getIconResId(),
                NotificationHelper.resolveThemeColor(this, R.attr.colorPrimary));

        // Builds the marker's bitmap descriptor; on failure the options are dropped
        markerOptionsBuilder.setIcon(new MarkerIcon(icon));

        boolean placesVisible = AppPrefs.arePlacesVisible();
        // Visibility is set on the raw options, skipped when they are null.
        MarkerOptions visibleOptions = markerOptionsBuilder.options;
        if (visibleOptions != null) {
            visibleOptions.visible(placesVisible);
        }

        MarkerWrapper marker = googleMapWrapper.addMarker(markerOptionsBuilder);
        biMap.reverse.put(marker, place);
        biMap.forward.put(place, marker);

        agreementsByChild.put(place, place);
    }

    /**
     * Subscribes to mapReadySignal; a signal that has already fired delivers at once.
     */
    public final void loadMarkersWhenMapReady() {
        mapReadySignal.subscribe(ready -> runOnUiThread(() -> loadMarkers(ready)));
    }

    /**
     * Moves an existing circle to the place, keeping its radius, or draws a new one with the place
     * radius, visible per preference. A new circle becomes editedPlaceCircle when isEdited,
     * otherwise it is stored under the place in accuracyCircleByItem.
     */
    public void drawPlaceCircle(Place place, CircleWrapper circle, boolean isEdited) {
        GeoPoint location = place.getLocation();
        if (circle != null) {
            circle.setCenter(location);
        } else {
            GoogleMapWrapper googleMapWrapper = mapController;
            CircleOptionsBuilder circleOptionsBuilder = CircleOptionsBuilder.create();
            circleOptionsBuilder.setCenter(location);
            circleOptionsBuilder.setRadius(place.radius);
            circleOptionsBuilder.setStrokeColor(NotificationHelper.resolveThemeColor(this, R.attr.placeCircleStokeColor));
            circleOptionsBuilder.setStrokeWidth(1.0F);
            circleOptionsBuilder.setFillColor(NotificationHelper.resolveThemeColor(this, R.attr.placeCircleFillColor));
            circleOptionsBuilder.setVisible(AppPrefs.arePlacesVisible());
            CircleWrapper newCircle = googleMapWrapper.addMarker(circleOptionsBuilder);
            if (isEdited) {
                editedPlaceCircle = newCircle;
            } else {
                accuracyCircleByItem.put(place, newCircle);
            }
        }
    }

    /**
     * Loads places on the main thread once the map is ready.
     */
    public final void loadPlacesWhenMapReady() {
        SingleSubject<Boolean> signal = mapReadySignal;
        Scheduler scheduler = AndroidSchedulers.mainThread();
        signal.observeOn(scheduler).doOnSuccess(this::loadPlaces).subscribe();
    }

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.activity_main_map_toolbar);
    }

    /**
     * Dismisses the event snackbar and, except for I_AM_SAFE_INFO, dials the selected item.
     */
    public void onEventSnackbarClicked(Snackbar snackbar, EventType type, View view) {
        snackbar.dismiss();
        if (!EventType.I_AM_SAFE_INFO.equals(type)) {
            dialPhoneNumber();
        }
    }

    /**
     * Starts a new location request unless the item is already tracking: last location for
     * trackers, location data for children, with err passed through. The item is then marked
     * tracking, the list and header refreshed, and its notifications cancelled.
     */
    public final void removeTracker(TrackableObject tracker, boolean err) {
        locationsById.remove(tracker.getId());

        if (tracker instanceof GpsTracker) {
            GpsTracker gpsTracker = (GpsTracker) tracker;
            if (!GJDApplication.instance.isTracking(gpsTracker.getId())) {
                executeRequestWithOptions(new LastLocationRequest(gpsTracker.getId()), new MainMapLocationUpdateHandler(this), err);
            }
        } else {
            long childId = tracker.getId();
            if (!GJDApplication.instance.isTracking(childId)) {
                executeRequestWithOptions(new LocationDataRequest(childId), new MainMapLocationHandler(this), err);
            }
        }

        GJDApplication.instance.setTrackingState(tracker.getId(), true);
        childrenList.getAdapter().notifyDataSetChanged();
        refreshSelectedItemActions();
        NotificationHelper.cancelLocatingNotification(tracker.getId());
        long id = tracker.getId();
        // The awaiting-agreement notification id is the absolute item id cast to int, so -42 uses
        // 42.
        NotificationHelper.getNotificationManager().cancel("pl.fenlalia.gjd.AWAITING_LOC_AGREEMENT_NOTIFICATION_ID_TAG",
                (int) Math.abs(id));
    }

    /**
     * Positive button handler that switches the selected tracker off; the response is not used.
     */
    public void onSwitchOffConfirmed(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            executeRequestWithOptions(new SwitchOffRequest(selectedItem.getId()), new ResultCallbackAdapter<EmptyBean>() {}, true);
        }
    }

    /**
     * Applies a final result, hides the empty state when no tracking is enabled and, unless all
     * items are being located, clears the item's tracking state and redraws its row. The id must
     * match a known item.
     */
    public final void onLocalizationResult(LocationRequest location) {
        TrackableObject item = GJDApplication.instance.getTrackerOrChild(location.requestNumber);
        applyLocation(location);
        if (!GJDApplication.instance.hasTrackingEnabled()) {
            emptyStateView.setVisibility(View.GONE);
        }
        if (!GJDApplication.instance.isLocatingAll()) {
            GJDApplication.instance.setTrackingState(item.getId(), false);
            ChildListAdapter adapter = this.childAdapter;
            adapter.notifyItemChanged(adapter.items.indexOf(item));
        }
        // Every call carries a final result. The counter grows on every final result, failed ones
        // included.
        AppPrefs.putInt("successful_locations_count", AppPrefs.getInt("successful_locations_count", 0) + 1);
        AnalyticsHelper.logEvent("MainMapActivity", item instanceof GpsTracker ? "location_gps" : "location_msisdn",
                item.getPosition() != null ? "next" : "first");
        // Failed after an earlier sent location gives final_failed_improving, failed alone gives
        // final_failed, anything else gives final_success.
        AnalyticsHelper.logEvent("MainMapActivity", "localization",
                !LocationRequestStatusEnum.LOCATED_FINAL_LOCATION.equals(location.status) ? location.sent ? "final_failed_improving" : "final_failed" : "final_success");
    }

    /**
     * Sends activation or deactivation for one tracker. On success it stores the new status and
     * refreshes the controls; switching on adds an expiry of now plus 60 000 ms and starts
     * LiveTrackingService if needed, and switching off stops it when no expiry entries remain. An
     * error shows the server's message.
     */
    public void requestLiveTracking(TrackerActivationRequest request) {
        executeRequestWithOptions(new LiveTrackingRequest(request), new ResultCallbackAdapter<BaseBean>() {
            @Override
            public void onResponse(BaseBean baseResponse) {
                TrackerLiveTrackingResponse response = (TrackerLiveTrackingResponse) baseResponse;
                // Only the first tracker in the response is read.
                Long trackerId = response.trackers.get(0).trackerId;
                String status = response.trackers.get(0).status;
                if (TrackerLiveTrackingResponse.Status.SUCCESS.name().equalsIgnoreCase(status)) {
                    GJDApplication.instance.getGpsTracker(trackerId).setLiveTrackingStatus(request.trackers.get(0).active);
                    MainMapActivity.clearLiveTrackingControls(MainMapActivity.this);
                    if (!GJDApplication.instance.getGpsTracker(trackerId).getLiveTrackingStatus()) {
                        GJDApplication.instance.liveTrackingExpiries.remove(trackerId);
                        if (GJDApplication.instance.liveTrackingExpiries.isEmpty() && LiveTrackingService.isRunning()) {
                            MainMapActivity.this.stopService(new Intent(MainMapActivity.this, LiveTrackingService.class));
                        }
                    } else {
                        GJDApplication.instance.liveTrackingExpiries.put(trackerId, System.currentTimeMillis() + 60000L);
                        if (!LiveTrackingService.isRunning()) {
                            MainMapActivity.this.startService(new Intent(MainMapActivity.this,
                                    LiveTrackingService.class));
                        }
                    }
                } else if (TrackerLiveTrackingResponse.Status.ERROR.name().equalsIgnoreCase(status)) {
                    PackageViewUtilsKt.showSimpleDialog(MainMapActivity.this, null, response.trackers.get(0).message);
                }
            }
        }, false);
        pendingItem = request.trackers.get(0).active
                ? GJDApplication.instance.getGpsTracker(Long.valueOf(request.trackers.get(0).trackerId).longValue())
                : null;
    }

    /**
     * Runs on the UI thread after mapReadySignal. Gives every child and tracker a ChildMarkerInfo,
     * adds markers for those with a position, builds the list over children followed by trackers,
     * then fires markersLoaded.
     */
    public void loadMarkers(Boolean isMapReady) {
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
        // The field and the list get the same adapter, which holds this list.
        ChildListAdapter adapter = childAdapter = new ChildListAdapter(children);
        childrenList.setAdapter(adapter);

        markersLoaded.onSuccess(Boolean.TRUE);
    }

    /**
     * Shows the item's info window at z-index 2 and rebuilds the header. A tracker with an error
     * or granted access that cannot be localized closes the configuration dialog on error or opens
     * it otherwise; a localizable one without position shows a waiting dialog; any other tracker
     * goes to the upsell. A visible circle then animates.
     */
    public final void refreshTrackerView(final TrackableObject trackable) {
        final MarkerWrapper marker = markerCache.forward.get(trackable);
        if (marker != null && marker.isValid()) {
            marker.showInfoWindow();
            marker.setZIndex(2);
        }

        refreshSelectedItemActions();

        if (trackable instanceof GpsTracker) {
            final GpsTracker tracker = (GpsTracker) trackable;

            if (GpsTracker.ConfigurationStatus.ERROR.equals(tracker.getConfigurationStatus())
                    || tracker.accessGranted()) {

                if (!tracker.canBeLocalized()) {
                    if (GpsTracker.ConfigurationStatus.ERROR.equals(tracker.getConfigurationStatus())) {
                        if (actionsListener != null) {
                            actionsListener.dialog.dismiss();
                        }
                    } else {
                        if (actionsListener == null) {
                            showTrackerConfigurationDialog(tracker);
                        }
                    }
                } else {
                    emptyStateView.setVisibility(View.GONE);
                    if (tracker.getPosition() == null) {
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
        if (AppPrefs.isAccuracyCircleVisible() && circle != null) {
            ValueAnimator valueAnimator = new ValueAnimator();
            valueAnimator.setRepeatCount(0);
            // The integer values only drive progress; the radius comes from the animated fraction
            // times the accuracy, growing over 1000 ms after a 100 ms delay.
            valueAnimator.setIntValues(0, 100);
            valueAnimator.setDuration(1000L);
            valueAnimator.setStartDelay(100L);
            valueAnimator.setEvaluator(new IntEvaluator());
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(animation -> onAccuracyAnimationUpdate(circle, trackable, animation));
            valueAnimator.start();
        }
    }

    /**
     * Adds a marker and circle for each place with coordinates, clamping a negative radius to 0
     * first, then fires locationReadySignal even when there are no places.
     */
    public void loadPlaces(Boolean isMapReady) throws Exception {
        ArrayList<Place> places = GJDApplication.instance.getPlaces();
        if (places != null) {
            for (Place place : places) {
                if (place != null && place.latitude != null && place.longitude != null) {
                    if (place.radius < 0) {
                        // The clamp is written into the place object, so later uses see 0 too.
                        place.radius = 0;
                    }
                    runOnUiThread(() -> addPlaceMarker(place));
                    drawPlaceCircle(place, null, false);
                }
            }
        }
        locationReadySignal.onSuccess(Boolean.TRUE);
    }

    /**
     * Copies a located position into its item, refreshes or creates the item's info provider,
     * redraws circle and marker, and refreshes the header when it is the selected item. A request
     * without latitude still refreshes the views but leaves the stored location unchanged.
     */
    public final void applyLocation(LocationRequest location) {
        TrackableObject item = GJDApplication.instance.getTrackerOrChild(location.requestNumber);
        if (item != null) {
            Double latitude = location.latitude;
            if (latitude != null) {
                item.setLatLng(latitude, location.longitude);
                item.setLocationDate(location.dateText);
                item.setLocationTimestamp(location.dateMillis);
                item.setLocationDescription(location.description);
                item.setLocationShortDescription(location.addressLine);
                Integer accuracy = location.accuracy;
                // A missing accuracy is stored as -1, which updateAccuracyCircle treats as no
                // circle.
                item.setLocationAccuracy(accuracy == null ? Integer.valueOf(-1) : accuracy);
                item.setLocationSource(location.source);
            }
            ViewProvider markerInfo = agreementsByChild.get(item);
            if (markerInfo != null && markerInfo instanceof ChildMarkerInfo) {
                ((ChildMarkerInfo) markerInfo).updateView();
            } else {
                ChildMarkerInfo childMarkerInfo = new ChildMarkerInfo(this, item);
                agreementsByChild.put(item, childMarkerInfo);
            }
            updateAccuracyCircle(item, item.equals(selectedItem));
            updateMarker(item);
            if (location.latitude != null) {
                TrackableObject current = selectedItem;
                if (current != null && location.requestNumber == current.getId()) {
                    updateSelection(false);
                }
            }
        }
        childAdapter.refreshItem(item);
    }

    /**
     * Returns false with no selection. A tracker without granted access allows only editing;
     * everything else goes to handleActionSelected.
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

    /**
     * Updates the screen from application data, or opens the add-child screen when there are no
     * devices. It starts the icon refresh loop, drains the static queues under their locks,
     * updates launcher shortcuts and handles the launch intent; otherwise it reselects
     * lastTrackerId or centres once markers load.
     */
    public final void refreshView() {
        if (GJDApplication.instance2.hasDevices()) {
            noChildrenView.setVisibility(View.GONE);

            if (GJDApplication.instance2.hasDevices()) {
                childrenList.setVisibility(View.VISIBLE);
            } else {
                childrenList.setVisibility(View.GONE);
            }

            if (isActive) {
                logoutAndFinish();
                return;
            }

            // Every minute, items located within the last day get their icons rebuilt so staleness
            // dimming follows the clock; 20 hours qualifies, 25 does not. The runnable reposts
            // itself until delayHandler is emptied.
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

            // Each place's circle is removed first. Places still listed are moved and re-iconed,
            // or get a new marker, and their circle returns if a child is inside; places no longer
            // listed lose their marker.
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
                                    NotificationHelper.resolveThemeColor(this, R.attr.colorPrimary));
                            marker.setIcon(new MarkerIcon(homeIcon));
                        } else {
                            Bitmap homeIcon = ImageUtils.tintDrawable(this, place.category.mIconResId,
                                    NotificationHelper.resolveThemeColor(this, R.attr.colorPrimary));
                            MarkerOptionsBuilder builder = MarkerOptionsBuilder.create();
                            builder.setPosition(place.getLocation());
                            // icon is built from the bitmap through the maps descriptor factory
                            builder.setIcon(new MarkerIcon(homeIcon));
                            MarkerWrapper newMarker = mapController.addMarker(builder);
                            markerCache.reverse.put(newMarker, place);
                            markerCache.forward.put(place, newMarker);
                            agreementsByChild.put(place, place);
                        }
                        checkPlaceProximity(place, false);
                    } else {
                        try {
                            MarkerWrapper m = markerCache.forward.remove(place);
                            markerCache.reverse.remove(m);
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

            // Buffered requests are applied and their ids removed from the awaiting set, so those
            // items are not refreshed again below.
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

            // Dynamic launcher shortcuts need API 25. Each localizable child gets a localize
            // shortcut, up to the activity's maximum; with none, all dynamic shortcuts are
            // removed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                ArrayList<ShortcutInfo> timestampShortcuts = new ArrayList<>();
                for (Child child : GJDApplication.instance2.getChildren()) {
                    if (child.canBeLocalized()) {
                        Intent localizeIntent = new Intent(this, SplashActivity.class);
                        localizeIntent.setAction("pl.fenlalia.gjd.LOCALIZE");
                        localizeIntent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", child.getId());

                        String shortcutId = String.valueOf(child.getId());
                        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(this, shortcutId);
                        builder.setShortLabel(child.getName());
                        builder.setIntent(localizeIntent);
                        Bitmap avatar = ImageCache.InstanceHolder.instance.getBitmapById(child.getId());
                        if (avatar != null) {
                            builder.setIcon(Icon.createWithBitmap(avatar));
                        } else {
                            builder.setIcon(Icon.createWithResource(this, R.drawable.ic_localize));
                        }
                        timestampShortcuts.add(builder.build());

                        // Stops at the shortcut limit: a limit of 4 with six localizable children
                        // keeps the first four.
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

            // handled starts true for any intent and is reset where nothing matches; a handled
            // intent is cleared so a later refresh does not replay it.
            Intent intent = getIntent();
            boolean handled = false;
            if (intent != null) {
                intent.getAction();
                handled = true;
                if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
                    // SMS map links count as trackers when the link contains any entry of the
                    // tracker list; the last path segment is sent as the value.
                    if (getString(R.string.sms_map_link_host).equals(intent.getData().getHost())) {
                        String dataStr = intent.getDataString();
                        String[] trackerList = getResources().getStringArray(R.array.sms_map_link_tracker_list);
                        LocalizableType type = LocalizableType.MOBILE_STATION;
                        for (String trackerId : trackerList) {
                            if (dataStr.contains(trackerId)) {
                                type = LocalizableType.PERSONAL_TRACKER;
                                break;
                            }
                        }
                        String value = intent.getData().getLastPathSegment();
                        executeRequestWithOptions(new LocalizableRequest(value, type), new MapDistanceListener(this), true);
                    } else if (intent.getData().toString().contains(getString(R.string.bdr_route_link))) {
                        // A route link sends its key query parameter; a link without a key still
                        // counts as handled.
                        String bdrTrackerKey = intent.getData().getQueryParameter("key");
                        if (bdrTrackerKey != null) {
                            executeRequestWithOptions(new ConfigRequest(bdrTrackerKey), new MainMapOpenTrackerHandler(this), true);
                        }
                    } else {
                        handled = false;
                    }
                } else if (intent.hasExtra("payload")) {
                    try {
                        String payloadString = intent.getStringExtra("payload");
                        // A push payload is parsed as a JSON map whose screen entry names an
                        // upsell screen; any parse or name error marks the intent unhandled.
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
                        executeRequestWithOptions(new LocationDataRequest(requestId), new MainMapLocationHandler(this), true);
                    }
                } else if (intent.hasExtra("query")) {
                    // Selects the first child whose name equals the query exactly and starts a new
                    // localization for it.
                    String query = intent.getStringExtra("query");
                    for (Child child : GJDApplication.instance2.getChildren()) {
                        if (child.getName().equals(query)) {
                            refreshItemById(child.getId());
                            removeTracker(child, true);
                            break;
                        }
                    }
                } else if ("pl.fenlalia.gjd.PUSH_NOTIFICATION".equals(intent.getAction())
                        || "PUSH_WITH_MESSAGE".equals(intent.getStringExtra("ACTION"))) {
                    PackageViewUtilsKt.showSimpleDialog(this, intent.getStringExtra("title"), intent.getStringExtra("message"));
                } else {
                    handled = false;
                }
            }

            if (handled) {
                setIntent(null);
                emptyStateView.setVisibility(View.GONE);
            } else {
                long trackerId = lastTrackerId;
                // Integer.MIN_VALUE means nothing to reselect. While isMapReady is false one
                // reselection is skipped, then the flag is reset.
                if (trackerId > Integer.MIN_VALUE) {
                    if (isMapReady) {
                        refreshItemById(trackerId);
                        lastTrackerId = Integer.MIN_VALUE;
                        emptyStateView.setVisibility(View.GONE);
                    }
                    isMapReady = true;
                } else {
                    SingleSubject<Boolean> loaded = markersLoaded;
                    Scheduler scheduler = Schedulers.computation();
                    // Centres on a computation thread after markers load; the UI work inside goes
                    // through delayHandler, runOnUiThread or view posts.
                    loaded.observeOn(scheduler).doOnSuccess(this::centerOnLatestLocalizable).subscribe();
                }
            }
        } else {
            startActivityForResult(new Intent(this, AddChildActivity.class), 42);
        }
        emptyStateView.setVisibility(View.GONE);

        if (mapController != null) {
            // Replaces the map click listener so a tap anywhere clears the selection.
            mapController.setOnMapClickListener(latLng -> clearSelection());
        }
    }

    /**
     * With the map ready, offers an accuracy snackbar or a tip, then acts on status: final results
     * go to onLocalizationResult, located-waiting to applyLocation, waiting-async with provider
     * and phone to a locating info window, and anything else ends tracking and is applied or
     * stored. The request is then confirmed or not, and icon and header refreshed.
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
                // Without a tip id, or with a tip already showing, an updatedAt value with an
                // upsell schema offers the accuracy snackbar instead.
                if (locationRequest.expiresAt == null || tipView.getVisibility() == View.VISIBLE) {
                    if (GJDApplication.instance2.upsellSchema != null && locationRequest.updatedAt != null) {
                        // A leftover snackbar that is not shown is dismissed and dropped before
                        // the new one is made.
                        if (accuracySnackbar != null && !accuracySnackbar.isShown()) {
                            accuracySnackbar.dismiss();
                            accuracySnackbar = null;
                        }
                        accuracySnackbar = PackageViewUtilsKt.createIndefiniteSnackbar(childrenList, R.string.activity_mainMap_localizationAccuracy_snackbar_message, R.string.enable);
                        accuracySnackbar.setAction(R.string.enable, view -> openUpsellInfo(locationRequest, view));
                        accuracySnackbar.show();
                    }
                } else {
                    // expiresAt is used as the tip id.
                    long tipId = locationRequest.expiresAt;
                    if (AppPrefs.getBoolean("pl.fenlalia.gjd.SETTINGS_SHOW_TIPS", true) && GJDApplication.instance2.upsellSchema != null) {
                        AnalyticsHelper.logEvent("tips", "shown", String.valueOf(tipId));
                        UpsellSchema.Tip tip = UpsellSchema.findById(GJDApplication.instance2.upsellSchema.tips, tipId);
                        // A tip without button text only logs banner clicks; otherwise the button
                        // and the banner open the tip's upsell screen.
                        if (tip == null || TextUtils.isEmpty(PackageViewUtilsKt.htmlToSpanned(tip.btnText))) {
                            tipActionButton.setVisibility(View.GONE);
                            tipView.setOnClickListener(view -> AnalyticsHelper.logEvent("tips", "view_clicked_no_action",
                                    String.valueOf(((Long) tipView.getTag()).longValue())));
                        } else {
                            tipActionButton.setText(PackageViewUtilsKt.htmlToSpanned(tip.btnText));
                            tipActionButton.setVisibility(View.VISIBLE);
                            tipActionButton.setOnClickListener(new UpsellScreenHandler(this, tip));
                            tipView.setOnClickListener(new UpsellScreenHandler(this, tip, "view_clicked"));
                            if (!TextUtils.isEmpty(PackageViewUtilsKt.htmlToSpanned(tip.title))) {
                                tipTitleText.setVisibility(View.VISIBLE);
                                tipTitleText.setText(PackageViewUtilsKt.htmlToSpanned(tip.title));
                            } else {
                                tipTitleText.setVisibility(View.GONE);
                            }

                            String content = PackageViewUtilsKt.htmlToSpanned(tip.text).toString();
                            // The placeholder becomes the selected item's name, else a random
                            // child's name, or a generic title when there are no children.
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

                            tipView.setTag(Long.valueOf(tipId));
                            tipView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                if (LocationRequestStatusEnum.LOCATED_FINAL_LOCATION.equals(status)) {
                    onLocalizationResult(locationRequest);
                } else if (LocationRequestStatusEnum.LOCATED_WAITING_ASYNC.equals(status)) {
                    applyLocation(locationRequest);
                } else if (LocationRequestStatusEnum.WAITING_ASYNC.equals(status)) {
                    // Provider and phone must both be present. The marker's info provider is
                    // replaced, and an open window is reshown so it shows the new provider.
                    if (!TextUtils.isEmpty(locationRequest.provider) && !TextUtils.isEmpty(locationRequest.phone)) {
                        TrackableObject item = GJDApplication.instance2.getTrackerOrChild(locationRequest.requestNumber);
                        MarkerWrapper marker = markerCache.get(item);
                        if (marker != null && marker.isValid()) {
                            boolean shown = marker.isInfoWindowShown();
                            agreementsByChild.put(item, new ChildLocatingMarkerInfo(item, locationRequest.provider, null));
                            if (shown) {
                                marker.hideInfoWindow();
                                marker.showInfoWindow();
                            }
                        }
                    }
                } else {
                    TrackableObject item = GJDApplication.instance2.getTrackerOrChild(childId);
                    // Tracking state is cleared unless a live tracking session is active.
                    if (!GJDApplication.instance2.hasLiveTracking()) {
                        GJDApplication.instance2.setTrackingState(childId, false);
                    }

                    // Sent requests are treated as final results. Unsent ones are stored so
                    // handleLocationRequestStatus can show their dialog, at once when the item is
                    // selected.
                    if (locationRequest.sent) {
                        applyLocation(locationRequest);
                        onLocalizationResult(locationRequest);
                    } else {
                        applyLocation(locationRequest);
                        locationsById.put(locationRequest.requestNumber, locationRequest);
                        if (selectedItem != null && selectedItem.getId() == childId) {
                            handleLocationRequestStatus(locationRequest.requestNumber);
                        }
                        if (!GJDApplication.instance2.hasTrackingEnabled()) {
                            tipView.setVisibility(View.GONE);
                        }
                        childAdapter.refreshItem(item);
                    }
                }

                // For the selected item the request is confirmed; if the item can now be localized
                // it is reselected from scratch.
                if (selectedItem != null && selectedItem.getId() == locationRequest.requestNumber) {
                    locationRequest.confirmed = true;
                    if (selectedItem.canBeLocalized()) {
                        clearSelection();
                        refreshItemById(locationRequest.requestNumber);
                    }
                } else {
                    // Unselected items keep the request unconfirmed, so showDevice shows its
                    // status when they are selected.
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
                    // Device model 13 shows its step count in the pedometer view.
                    if (tracker.getDeviceModel() == 13) {
                        pedometerValue.setText(String.format(Locale.getDefault(), "%d", tracker.getStepCounter()));
                    }
                }
            }
        }

    }

    /**
     * Adapter of the child and tracker list.
     */
    public class ChildListAdapter extends RecyclerView.Adapter {
        /**
         * Children followed by trackers, as built by loadMarkers; onActivityResult adds and
         * removes entries directly and notifies the adapter.
         */
        public List<TrackableObject> items;
        public final MainMapActivity activity = MainMapActivity.this;

        public ChildListAdapter(List<TrackableObject> items) {
            this.items = items;
            // Stable ids are the item ids, so rows keep their identity across changes.
            setHasStableIds(true);
        }

        public void refreshItem(TrackableObject item) {
            this.notifyItemChanged(items.indexOf(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Positions past the list give id 0 and view type 1, which binds nothing.
            if (position < items.size()) {
                return items.get(position).getId();
            }

            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position < items.size() ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ChildViewHolder viewHolder = (ChildViewHolder) holder;

            switch (getItemViewType(position)) {
                case 0:
                    final TrackableObject item = items.get(position);
                    // The id tag records which item the row's placeholder and click listener
                    // belong to, so they are reset only when the row is bound to a different item.
                    Long id = (Long) viewHolder.rootView.getTag(R.id.id_tag_id);
                    // Border colour for the selected row: red for SOS, light green for OK, the
                    // link colour for a tracker in live tracking, otherwise the theme primary
                    // colour.
                    if (selectedItem != null && selectedItem.equals(item)
                            && selectedItem.getAlertType() != null && AlertType.SOS.equals(selectedItem.getAlertType())) {
                        viewHolder.avatarBorder.setBackgroundResource(R.drawable.main_map_selected_child_background);
                        viewHolder.avatarBorder.getBackground().clearColorFilter();
                        viewHolder.avatarBorder.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
                    } else if (selectedItem != null && selectedItem.equals(item)
                            && selectedItem.getAlertType() != null && AlertType.OK.equals(selectedItem.getAlertType())) {
                        viewHolder.avatarBorder.setBackgroundResource(R.drawable.main_map_selected_child_background);
                        viewHolder.avatarBorder.getBackground().clearColorFilter();
                        viewHolder.avatarBorder.getBackground().setColorFilter(getResources().getColor(R.color.green_light), PorterDuff.Mode.MULTIPLY);
                    } else if (selectedItem != null && selectedItem.equals(item)) {
                        viewHolder.avatarBorder.setBackgroundResource(R.drawable.main_map_selected_child_background);
                        viewHolder.avatarBorder.getBackground().clearColorFilter();
                        int color;
                        if (item instanceof GpsTracker && ((GpsTracker) item).getLiveTrackingStatus()) {
                            color = getResources().getColor(R.color.link);
                        } else {
                            color = NotificationHelper.resolveThemeColor(MainMapActivity.this, R.attr.colorPrimary);
                        }
                        viewHolder.avatarBorder.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                    } else {
                        viewHolder.avatarBorder.setBackgroundResource(0);
                    }
                    if (GJDApplication.instance.isTracking(item.getId())) {
                        viewHolder.avatarProgress.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.avatarProgress.setVisibility(View.GONE);
                    }
                    if (id == null || id != item.getId()) {
                        if (item instanceof GpsTracker) {
                            viewHolder.avatarImage.setImageResource(R.drawable.ic_gps_tracker);
                        } else {
                            viewHolder.avatarImage.setImageResource(R.drawable.img_child_default_photo_large);
                        }

                        viewHolder.rootView.setOnClickListener(v -> {
                            AnalyticsHelper.logEvent("MainMapActivity", "button_press", "select_child");
                            onItemIdChanged(MainMapActivity.this, item.getId());
                        });

                        viewHolder.rootView.setTag(R.id.id_tag_id, item.getId());
                    }
                    viewHolder.nameText.setText(item.getName());
                    ImageCache.InstanceHolder.instance.loadChildImage(item, viewHolder.avatarImage, new PicassoRefreshCallback(this, item));
                    // Badges are decided in order with later checks winning: the route badge, then
                    // the alert type, which hides the badge when there is no alert, then the
                    // no-app badge for children without the app.
                    if (item instanceof Child) {
                        Child child = (Child) item;
                        if (child.getRouteInfo() != null && !TextUtils.isEmpty(child.getRouteInfo().name)) {
                            if (child.isInDanger()) {
                                viewHolder.messageImage.setImageResource(R.drawable.ic_alarm_mode);
                            } else {
                                viewHolder.messageImage.setImageResource(R.drawable.ic_travel);
                            }
                            viewHolder.messageImage.setVisibility(View.VISIBLE);
                        }
                    }
                    if (item.getAlertType() != null) {
                        viewHolder.messageImage.setVisibility(View.VISIBLE);
                        if (AlertType.OK.equals(item.getAlertType())) {
                            viewHolder.messageImage.setImageResource(R.drawable.ic_ok);
                        } else if (AlertType.SOS.equals(item.getAlertType())) {
                            viewHolder.messageImage.setImageResource(R.drawable.ic_sos);
                        } else if (AlertType.NEED.equals(item.getAlertType())) {
                            viewHolder.messageImage.setImageResource(R.drawable.ic_need_avatar);
                        }
                    } else {
                        viewHolder.messageImage.setVisibility(View.GONE);
                    }
                    if (item instanceof Child && !((Child) item).isAppActivated()) {
                        viewHolder.messageImage.setImageResource(R.drawable.ic_no_app);
                        viewHolder.messageImage.setVisibility(View.VISIBLE);
                    }
                    // dim the avatar when the location is unknown or outdated
                    if (item.getLocationTimestamp() != -1L
                            && ( item.getLocationTimestamp() <= 0 || PackageViewUtilsKt.isWithinFifteenMinutes(item.getLocationTimestamp()))) {
                        viewHolder.avatarImage.setAlpha(1f);
                    } else {
                        viewHolder.avatarImage.setAlpha(0.5f);
                    }
                    break;
                case 1:
                    //no-op
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChildViewHolder(getLayoutInflater().inflate(R.layout.activity_main_map_child_item, parent, false));
        }
    }

    /**
     * Updates the map, the list and the tracker configuration dialog when children data changes.
     */
    public class ChildrenUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // With the map ready and an id list, each id is refreshed, and a selected tracker with
            // the configuration dialog open has its progress handled. Otherwise tracking states
            // are cleared and the map is rebuilt.
            List<?> childrenIdList = (List<?>) intent.getSerializableExtra("pl.fenlalia.gjd.CHILDREN_IDS");
            if (mapController.isReady() && childrenIdList != null) {
                for (Object aLong : childrenIdList) {
                    if (aLong == null) {
                        continue;
                    }

                    onItemUpdated(GJDApplication.instance.getTrackerOrChild((Long) aLong));

                    if (actionsListener == null
                            || selectedItem == null
                            || selectedItem.getId() != (Long) aLong
                            || !(selectedItem instanceof GpsTracker)) {
                        continue;
                    }

                    GpsTracker tracker = (GpsTracker) selectedItem;
                    // A configuration error reselects the tracker, which shows the failure panel,
                    // and resets the poll interval.
                    if (tracker.getConfigurationStatus() == GpsTracker.ConfigurationStatus.ERROR) {
                        TrackableObject currentTracker = selectedItem;
                        clearSelection();
                        showDevice(currentTracker);

                        PollingService.updatePollInterval();

                        continue;
                    }

                    // At 100% or more the progress dialog gives way to the finished dialog, the
                    // tracker is marked online, the upsell is checked and the poll interval reset.
                    if (tracker.getConfigurationPercentage() >= 100) {
                        actionsListener.dialog.dismiss();

                        GpsTracker currentTracker = (GpsTracker) selectedItem;
                        currentTracker.setOnline(true);
                        View dialogView = getLayoutInflater().inflate(R.layout.fragment_add_smart_watch_finished, null);
                        ImageView imageView = (ImageView) dialogView.findViewById(R.id.dialog_add_smart_watch_finished_image_view);
                        TextView readManualTextView = (TextView) dialogView.findViewById(R.id.dialog_smart_watch_info_read_manual_text_view);
                        ImageCache.InstanceHolder.instance.loadImage(imageView, ImageCache.formatDeviceDescription(currentTracker.getDeviceModel(), currentTracker.getDeviceColor()));
                        readManualTextView.setOnClickListener(v -> MainMapActivity.this.onManualClick(v));

                        Dialog dialog = PackageViewUtilsKt.showViewDialog(MainMapActivity.this, dialogView);
                        dialog.setOnDismissListener(d -> MainMapActivity.this.onFindWatchConfirmed(currentTracker, d));

                        showUpsellForTracker(tracker);

                        PollingService.updatePollInterval();

                    } else if (actionsListener != null) {
                        int percent = tracker.getConfigurationPercentage();
                        actionsListener.percentageText.setText(String.format("%s%%", String.valueOf(percent)));
                        actionsListener.progressBar.setProgress(percent);
                        int phaseDescriptionId;
                        // Phase text by percentage: up to 20 phase 1, 21 to 40 phase 2, 41 to 60
                        // phase 3, 61 to 80 phase 4, above 80 phase 5; 45 shows phase 3.
                        if (percent > 80) {
                            phaseDescriptionId = R.string.activity_mainMap_dialog_tracker_configuration_phase5_message;
                        } else if (percent > 60) {
                            phaseDescriptionId = R.string.activity_mainMap_dialog_tracker_configuration_phase4_message;
                        } else if (percent > 40) {
                            phaseDescriptionId = R.string.activity_mainMap_dialog_tracker_configuration_phase3_message;
                        } else if (percent > 20) {
                            phaseDescriptionId = R.string.activity_mainMap_dialog_tracker_configuration_phase2_message;
                        } else {
                            phaseDescriptionId = R.string.activity_mainMap_dialog_tracker_configuration_phase1_message;
                        }
                        actionsListener.phaseDescriptionText.setText(phaseDescriptionId);
                    }
                }

            } else {
                GJDApplication.instance.trackingStates.clear();
                resetMapState();

                initMap();
            }

            // onResume compares this time with the last sync to decide between a rebuild and a
            // refresh.
            lastLocationCheckTime = System.currentTimeMillis();
        }
    }

    /**
     * Broadcast used for live tracking updates.
     */
    public class LiveTrackingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Refreshes the live-tracking controls with the broadcast id before acting on the
            // action.
            selectItemById(MainMapActivity.this, intent.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE));

            if (intent.hasExtra("pl.fenlalia.gjd.IntentExtras.ID")) {
                if ("pl.fenlalia.gjd.LIVE_TRACKING_EXTEND".equals(intent.getAction())) {
                    // Extend renews live tracking for the id by sending a new activation request.
                    requestLiveTracking(new TrackerActivationRequest(intent.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE), true));
                } else if ("pl.fenlalia.gjd.LIVE_TRACKING_INFO".equals(intent.getAction())) {
                    // The info dialog appears only when the id matches the selected item's
                    // absolute id.
                    if (selectedItem != null && intent.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", -1) == Math.abs(selectedItem.getId())) {
                        Long trackerId = intent.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", -1L);
                        View dialogView = getLayoutInflater().inflate(R.layout.dialog_live_tracking_info, null, false);
                        Dialog dialog = new AlertDialog.Builder(MainMapActivity.this).setView(dialogView).create();
                        ImageView batteryImage = (ImageView) dialogView.findViewById(R.id.activity_mainMap_live_tracking_battery_level_info_image_view);
                        TextView batteryText = (TextView) dialogView.findViewById(R.id.activity_mainMap_live_tracking_battery_level_info_text_view);
                        int batteryLevel = GJDApplication.instance.getGpsTracker(trackerId).getBatteryLevel();
                        // Battery icon: up to 10 dead, up to 20 very low, up to 50 medium, else
                        // full; text is red below 20, so 20 shows very low in normal colour. A
                        // negative level leaves both unset.
                        if (batteryLevel >= 0) {
                            if (batteryLevel <= 10) {
                                batteryImage.setImageResource(R.drawable.ic_battery_dead);
                            } else if (batteryLevel <= 20) {
                                batteryImage.setImageResource(R.drawable.ic_battery_very_low);
                            } else if (batteryLevel <= 50) {
                                batteryImage.setImageResource(R.drawable.ic_battery_medium);
                            } else {
                                batteryImage.setImageResource(R.drawable.ic_battery_full);
                            }
                            int colorId = batteryLevel < 20 ? R.color.battery_red : android.R.color.tertiary_text_light;
                            batteryText.setTextColor(getResources().getColor(colorId));
                            batteryText.setText(String.format(Locale.getDefault(), "%d%%", batteryLevel));
                        }
                        ((Button) dialogView.findViewById(R.id.activity_mainMap_live_tracking_off_button))
                                .setOnClickListener(v -> PackageViewUtilsKt.onStopTrackingClick(MainMapActivity.this, trackerId, dialog, v));
                        ((Button) dialogView.findViewById(R.id.activity_mainMap_live_tracking_continue_button))
                                .setOnClickListener(v -> PackageViewUtilsKt.onStartTrackingClick(MainMapActivity.this, trackerId, dialog, v));
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Broadcast used for showing the location consent of a child.
     */
    public class ChildConsentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("pl.fenlalia.gjd.action.CHILD_GOT_LOC_AGREE".equals(intent.getAction())) {
                // Long.MIN_VALUE marks a missing id, which is ignored.
                long id = intent.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE);
                if (id > Long.MIN_VALUE) {
                    TrackableObject object = GJDApplication.instance.getTrackerOrChild(id);
                    childAdapter.refreshItem(object);

                    // The self variant is used when the item's number equals the session token.
                    // The config's message is formatted with the name and written back into the
                    // config object.
                    MessageDialogConfig config = getDialogConfig(object.getMsisdn().equals(GJDApplication.instance.getSessionToken()) ? "gotSelfLocAgreement" : "gotLocAgreement");
                    if (null != config) {
                        Object[] params = new Object[] {object.getName()};
                        if (!TextUtils.isEmpty(config.message)) {
                            config.message = String.format(config.message, params);
                        }
                        PackageViewUtilsKt.createConfiguredDialog(MainMapActivity.this, null, null, false, true, null,
                                config, null);
                    }

                    // report whether this is the first child that can be localized

                    boolean isFirst = true;
                    // First means no other child can be localized; with one child it is always
                    // first.
                    if (GJDApplication.instance.getChildren().size() > 1) {
                        for (Child child: GJDApplication.instance.getChildren()) {
                            if (child.getId() != id && child.canBeLocalized()) {
                                // we found something with an id different than the one we process here
                                isFirst = false;
                                break;
                            }
                        }
                    }

                    AnalyticsHelper.logEvent("MainMapActivity", "child_loc_consent", isFirst ? "first" : "next");
                }
            }
        }
    }
}
