package pl.fenlalia.gjd.activity;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import app.model.MarkerProvider;
import app.model.TrackableObject;
import app.model2.LocationRequest;
import app.listener.DeleteListener;
import app.listener.ViewProvider;
import app.ui.map.GoogleMapWrapper;
import app.ui.map.CircleWrapper;
import app.ui.map.PolylineWrapper;
import app.analytics.AppPrefs;
import app.analytics.ImageCache;
import app.maps.model.BitmapDescriptor;
import app.maps.model.MarkerWrapper;
import app.util.BiMap;
import app.util.HolderTypes;
import app.util.MessageDialogConfig;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import m.c.z.k0;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.Place;
import pl.fenlalia.gjd.enums.EventType;
import pl.fenlalia.gjd.utils.NotificationRelativeTextView;
import pl.fenlalia.gjd_zwd.R;

@SuppressWarnings("WeakerAccess")
public class MainMapActivity extends StartingActivity implements DeleteListener {

    public class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields null, which is passed through unchanged. An extra of another
            // type fails the cast with ClassCastException.
            LocationRequest locationObject = (LocationRequest) intent.getSerializableExtra("pl.fenlalia.gjd.LOCATION");
            MainMapActivity.handleLocationUpdate(MainMapActivity.this, locationObject);
        }
    }

    public class ChildViewHolder extends HolderTypes.BaseViewHolder {
        public ImageView avatarImage;
        public TextView nameText;
        public ImageView messageImage;
        public ImageView favouriteImage;
        public View avatarProgress;
        public View avatarBorder;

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

    public class ActionButtonsHolder {
        public TextView titleTextView;
        public TextView subtitleTextView;
        public View distanceLayout;
        public TextView distanceText;
        public TextView batteryText;
        public View batteryLayout;
        public TextView accuracyText;
        public ImageView iconImage;
        public ProgressBar progressBar;
        public TextView lastUpdateText;
        public TextView batteryValue;
        public TextView accuracyValue;
        public TextView actionText;
    }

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
     * These sets are static, so they are shared by every instance of the activity.
     * Collections.synchronizedSet guards single calls only, and iterating any of them needs a
     * synchronized block on the set itself.
     */
    public static final Set<Place> knownPlacesSet = Collections.synchronizedSet(new HashSet<>());
    public static final Set<Long> awaitingSet = Collections.synchronizedSet(new HashSet<>());
    public static final Set<LocationRequest> activeSet = Collections.synchronizedSet(new HashSet<>());
    /**
     * Static, so it reflects whichever instance set it last, not a particular activity.
     */
    public static boolean isActive = false;
    public NavigationView navigationView;
    public View lastUpdateLayout;
    public RelativeTimeTextView lastUpdateText;
    public View noChildrenView;
    public TextView noChildrenText;
    public Snackbar infoSnackbar;
    public TextView changeNumberText;
    public View changeNumberView;
    public RadioButton normalMapButton;
    public RadioButton mapTypeSatelliteButton;
    public Snackbar accuracySnackbar;
    public boolean devicesOffInfoShown;
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;
    public long lastLocationCheckTime;
    public TrackableObject selectedItem;
    public View alertView;
    public TrackableObject pendingItem;
    public TextView alertTitleText;
    public CircleWrapper myAccuracyCircle;
    public TextView alertMessageText;
    public MarkerWrapper myLocationMarker;
    public NotificationRelativeTextView alertTimeText;
    public View bottomPanelView;
    public TextView alertLabelText;
    public View infoPanelView;
    public ImageView alertIcon;
    public View bottomSheetView;
    public ImageButton alertCloseButton;
    public View mapOverlayView;
    public View progressView;
    public View emptyListView;
    public View listContainerView;
    public RecyclerView childrenRecyclerView;
    public ChildListAdapter childAdapter;
    public TextView tipTitleText;
    public TextView tipMessageText;
    public TextView headerNameText;
    public TextView headerPhoneText;
    public Button tipActionButton;
    public SlidingUpPanelLayout slidingPanel;
    public TrackerConfigurationDialog trackerConfigurationDialog;
    public boolean receiversRegistered;
    public BroadcastReceiver localizationReceiver;
    public BroadcastReceiver forceReloadReceiver;
    public BroadcastReceiver redrawReceiver;
    public BroadcastReceiver agreementReceiver;
    public BroadcastReceiver liveTrackingReceiver;
    public BroadcastReceiver messageReceiver;
    public PolylineWrapper routePolyline;
    public PolylineWrapper selectedRoutePolyline;
    public Handler uiHandler;
    public int routeColor;
    public int activeColor;
    public int inactiveColor;
    public float accuracyCircleRadius;
    public ProgressDialog noLocalizationDialog;
    public final LongSparseArray<BitmapDescriptor> iconCache = new LongSparseArray<>();
    public final LongSparseArray<LocationRequest> locationsById = new LongSparseArray<>();
    public final Map<MarkerProvider, ViewProvider> agreementsByChild = new HashMap<>();
    public final Map<MarkerProvider, CircleWrapper> accuracyCircleByItem = new HashMap<>();
    public final BiMap<MarkerProvider, MarkerWrapper> markerCache = new BiMap<>();
    public final Handler delayHandler = new Handler();
    public final Handler delayedHandler = new Handler();
    public m.c.b0.c<Boolean> mapReadySignal = new m.c.b0.c<>();
    public m.c.b0.c<Boolean> markersLoaded = new m.c.b0.c<>();
    public m.c.b0.c<Boolean> locationReadySignal = new m.c.b0.c<>();
    public GoogleMapWrapper mapController = new GoogleMapWrapper();
    public LinkedList<PolylineWrapper> routePolylines = new LinkedList<>();
    /**
     * This starts as true even before any map-ready signal has been emitted.
     */
    public boolean isMapReady = true;
    /**
     * The initial value is Integer.MIN_VALUE widened to long, not Long.MIN_VALUE.
     */
    public long lastTrackerId = Integer.MIN_VALUE;
    public boolean backPressEnabled = true;

    public static void setAccuracyCircleVisible(CompoundButton compoundButton, boolean isChecked) {
        // Preference toggles only persist the new value. Any listener on the preferences applies
        // the change.
        AppPrefs.putBoolean("pl.fenlalia.gjd.SETTINGS_ACCURACY_CIRCLE_VISIBLE", isChecked);
    }

    // Applies the current route color to every route polyline, keeping each polyline's alpha
    public static void updateRouteColors(MainMapActivity activity) {
        for (PolylineWrapper routeLine : activity.routePolylines) {
            j.c.a.c.l.i.i_2 polyline = routeLine.polyline;
            int prevColor;
            if (polyline != null) {
                try {
                    // RemoteException is rethrown unchecked so the loop signature stays free of
                    // checked exceptions. Any failure aborts the remaining polylines.
                    prevColor = polyline.a.e1();
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            } else {
                prevColor = 0;
            }
            int newColor = Color.argb(Color.alpha(prevColor), Color.red(activity.routeColor), Color.green(activity.routeColor),
                    Color.blue(activity.routeColor));
            j.c.a.c.l.i.i_2 targetPolyline = routeLine.polyline;
            if (targetPolyline != null) {
                try {
                    targetPolyline.a.setColor(newColor);
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            }
        }
    }

    public static void onNormalMapChecked(CompoundButton compoundButton, boolean isChecked) {
        // Only the button that becomes checked writes the preference, so the button being
        // unchecked in the same radio group does not overwrite it.
        if (isChecked) AppPrefs.putInt("pl.fenlalia.gjd.MAP_TYPE", GoogleMap.MAP_TYPE_NORMAL);
    }

    public static void handleItemUpdate(MainMapActivity mainActivity, TrackableObject item) {
        mainActivity.showDevice(item);
    }

    public static void onSatelliteMapChecked(CompoundButton compoundButton, boolean isChecked) {
        // The satellite option stores the hybrid map type, which is satellite imagery with labels.
        if (isChecked) AppPrefs.putInt("pl.fenlalia.gjd.MAP_TYPE", GoogleMap.MAP_TYPE_HYBRID);
    }

    public static void handleLocationUpdate(MainMapActivity mainActivity, LocationRequest location) {
        mainActivity.updateLocationState(location);
    }

    public static void reloadItems(MainMapActivity act) {
        act.clearSelection();
    }

    /**
     * Posts a system notification and shows an indefinite snackbar for the item. The item's name
     * must be non-empty, because taking its last character throws on an empty string.
     */
    public static void showDangerNotification(MainMapActivity act, Context context, TrackableObject item, final EventType type) {
        final Notification.Builder builder = j.c.a.c.f.p.s.q(context, item, true, "pl.fenlalia.gjd.DANGER_NOTIFICATION_ID_TAG");
        // The check is case-sensitive and looks at one character only, so a name ending in "A"
        // gives false.
        final boolean nameEndsWithA = item.getName().substring(item.getName().length() - 1).equals("a");
        builder.setContentTitle(type.getNotificationTitle(context, nameEndsWithA, item.getName()));
        builder.setContentText(type.getNotificationText(context, nameEndsWithA, item.getName()));
        final long id = item.getId();
        Intent intent = new Intent(context, SplashActivity.class);
        //noinspection WrongConstant
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", id);
        // The request code is the item id cast to int, so each item gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier intent for the same id. Ids
        // outside the int range are truncated and can collide.
        builder.setContentIntent(PendingIntent.getActivity(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The tag plus the int id identify the notification, so a new event for the same item
        // replaces its previous notification instead of adding another.
        j.c.a.c.f.p.s.r().notify("pl.fenlalia.gjd.DANGER_NOTIFICATION_ID_TAG", (int) item.getId(), builder.build());

        // LENGTH_INDEFINITE keeps the snackbar up until its action is tapped or it is dismissed in
        // code.
        final Snackbar snackbar = Snackbar.make(act.findViewById(R.id.drawer_layout), "", Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(EventType.I_AM_SAFE_INFO.equals(type) ? j.c.a.c.f.p.s.v(context, R.attr.colorPrimary) : context.getResources().getColor(R.color.dark_red));
        snackbar.setAction((EventType.I_AM_SAFE_INFO.equals(type) ? R.string.ok : R.string.activity_mainMap_childMenu_call), (View.OnClickListener) view -> act.onSnackbarAction(snackbar, type, view));
        snackbar.setActionTextColor(Color.WHITE);
        // Restyling the snackbar text view is best effort. Any exception is only printed, and the
        // snackbar is still shown.
        try {
            final TextView snackbarAction = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            snackbarAction.setTextColor(Color.WHITE);
            snackbarAction.setText(context.getString(R.string.snackbar_close_button));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        boolean childA = item.getName().substring(item.getName().length() - 1).equals("a");
        snackbar.setText(String.format("%s %s", type.getNotificationTitle(act, childA, act.selectedItem.getName()), type.getNotificationText(act, childA, act.selectedItem.getName())));
        snackbar.show();
    }

    public static void showLocationAgreementDialog(MainMapActivity activity, Long childId) {
        TrackableObject child = GJDApplication.instance.getTrackerOrChild(childId);
        Long invitationTimestamp = GJDApplication.instance.timestamps.get(childId.longValue());
        // Within 15 seconds of the stored invitation time, the "already sent" dialog is shown
        // instead of asking again. For example, an invitation stored at t = 1 000 000 ms keeps
        // this branch active until t = 1 015 000 ms.
        if (invitationTimestamp != null && (invitationTimestamp + TimeUnit.SECONDS.toMillis(15) > System.currentTimeMillis())) {
            final MessageDialogConfig messageConfig;
            // When the session token equals the child's MSISDN, the request concerns the user's
            // own number, so the self variant of the message is used.
            if (GJDApplication.instance.getSessionToken().equals(child.getMsisdn())) {
                messageConfig = activity.getMessageConfig("getingSelfLocAgreement");
            } else {
                messageConfig = activity.getMessageConfig("getingLocAgreement");
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final View dialogView = View.inflate(activity, R.layout.dialog_invitation_sent, null);
            final Button dismissButton = (Button) dialogView.findViewById(R.id.dialog_invitation_sent_info_button);
            final TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_invitation_sent_title_text_view);
            final TextView infoView = (TextView) dialogView.findViewById(R.id.dialog_invitation_sent_info_text_view);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            final ImageView imageView = dialogView.findViewById(R.id.dialog_invitation_sent_image_view);
            ImageCache.InstanceHolder.INSTANCE.loadChildImage(child, imageView, null);
            dismissButton.setOnClickListener(new m.c.z.i_2(dialog));
            k0.y(dialog, messageConfig, titleView, infoView, dismissButton, null);
            // The dismiss listener is attached only when the places list exists and is empty. A
            // null list skips it, just like a non-empty one.
            if (GJDApplication.instance.getPlaces() != null && GJDApplication.instance.getPlaces().isEmpty()) {
                dialog.setOnDismissListener(dialogInterface -> activity.onDialogDismissed(child, dialogInterface));
            }
        } else if (child instanceof Child && ((Child) child).wasSharingRoute()) {
            Intent intent = new Intent(activity, ChildActionActivity.class);
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", childId);
            intent.putExtra("pl.fenlalia.gjd.INTENT_ACTION", ChildActionActivity.Action.BDR_LOC_AGREEMENT);
            activity.startActivityForResult(intent, 1);
        } else {
            final MessageDialogConfig messageConfig;
            if (GJDApplication.instance.getSessionToken().equals(child.getMsisdn())) {
                messageConfig = activity.getMessageConfig("getSelfLocAgreement");
            } else {
                messageConfig = activity.getMessageConfig("getLocAgreement");
            }

            // An empty remote config value falls back to the URL bundled in resources.
            final String URL_CONSENT_MISSING = FirebaseRemoteConfig.getInstance().getString("get_localization_consent_url");
            // The result has the form "<base>?<sessionToken>|<msisdn>".
            final String consentUrl = String.format("%s?%s|%s", (TextUtils.isEmpty(URL_CONSENT_MISSING) ? activity.getString(R.string.activity_mainMap_localizationConsent_url) : URL_CONSENT_MISSING), GJDApplication.instance.getSessionToken(), child.getMsisdn());
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final View dialogView = View.inflate(activity, R.layout.dialog_invitation_send_again, null);
            final TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_invitation_sent_title_text_view);
            final TextView infoView = (TextView) dialogView.findViewById(R.id.dialog_invitation_sent_info_text_view);
            final ImageView imageView = (ImageView) dialogView.findViewById(R.id.dialog_invitation_sent_image_view);
            final Button sendAgain = (Button) dialogView.findViewById(R.id.dialog_invitation_send_again_button);
            final Button moreInfo = (Button) dialogView.findViewById(R.id.dialog_invitation_send_again_more_info_button);
            final Button noAvailable = (Button) dialogView.findViewById(R.id.dialog_invitation_send_again_no_smartphone_button);

            ImageCache.InstanceHolder.INSTANCE.loadChildImage(child, imageView, null);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            sendAgain.setOnClickListener(view -> k0.g0(activity, child, messageConfig, dialog, view));
            if (!TextUtils.isEmpty(consentUrl)) {
                moreInfo.setVisibility(View.VISIBLE);
                moreInfo.setOnClickListener((View.OnClickListener) view -> k0.h0(activity, consentUrl, dialog, view));
            } else
                moreInfo.setVisibility(View.GONE);
            k0.y(dialog, messageConfig, titleView, infoView, sendAgain, moreInfo);
        }
    }

    public static void handleItemChange(MainMapActivity mainActivity, TrackableObject item) {
        mainActivity.updateDevice(item);
    }

    public static void onItemIdChanged(MainMapActivity act, long id) {
        act.refreshItemById(id);
    }

    public static void selectItemById(MainMapActivity act, Long childId) {
        act.updateLiveTrackingControls(childId);
    }

    public static void onRefreshRequested(MainMapActivity act) {
        act.refreshData();
    }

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
        j.c.a.c.l.i.d_2 mapCircle = circle.circle;
        if (mapCircle != null) {
            double radius = animatedRadius;
            try {
                mapCircle.a.X0(radius);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    /**
     * The marker is updated before the list row and the accuracy circle, and the selection panel
     * is refreshed last so it reads the updated state.
     */
    public final void onItemUpdated(TrackableObject item) {
        updateMarker(item);
        ChildListAdapter adapter = this.childAdapter;
        adapter.notifyItemChanged(adapter.items.indexOf(item));
        updateAccuracyCircle(item);
        // A route is drawn only for GPS trackers with live tracking on. Other item types never
        // reach showRoute here.
        if (item instanceof GpsTracker && ((GpsTracker) item).getLiveTrackingStatus()) {
            showRoute(item, true);
        }
        TrackableObject selected = selectedItem;
        // The selection is matched by id, not by object identity, so a fresh instance of the
        // selected item still refreshes the panel.
        if (selected != null && selected.getId() == item.getId()) {
            updateSelectionPanel(true);
        }
    }

    public final void refreshItemById(long id) {
        refreshItem(GJDApplication.instance.getTrackerOrChild(id));
    }

}
