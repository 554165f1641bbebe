package pl.fenlalia.gjd.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.analytics.AnalyticsHelper;
import app.analytics.ImageCache;
import app.analytics.RouteAnimator;
import app.listener.DeleteListener;
import app.maps.model.GeoPoint;
import app.maps.model.MarkerWrapper;
import app.model.MarkerProvider;
import app.model.TrackableObject;
import app.model.TrackerActivationRequest;
import app.model2.LocationRequest;
import app.service.PollingService;
import app.ui.handlers.PicassoRefreshCallback;
import app.ui.map.CameraUpdateWrapper;
import app.ui.map.GoogleMapWrapper;
import app.ui.map.PolylineOptionsBuilder;
import app.util.BiMap;
import app.util.HolderTypes;
import app.util.MessageDialogConfig;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import core.common.view.PackageViewUtilsKt;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.enums.AlertType;
import pl.fenlalia.gjd.utils.NotificationRelativeTextView;
import pl.fenlalia.gjd_zwd.R;

/**
 * Main screen showing the map together with the list of children and trackers.
 */
public class MainMapActivity extends StartingActivity implements DeleteListener {

    public enum RateFeedback {
        HAPPY, NEUTRAL, ANGRY

    }

    public GoogleMapWrapper mapController = new GoogleMapWrapper();

    public ChildListAdapter childAdapter;

    public BroadcastReceiver locationReceiver;

    public BroadcastReceiver liveTrackingReceiver;

    /**
     * Time of the last children data update.
     */
    public long lastLocationCheckTime;

    /**
     * Static, so it is shared by every instance of the activity. Wrapped for access from several
     * threads.
     */
    public static final Set<LocationRequest> activeLocations = Collections.synchronizedSet(new HashSet<>());

    public final LongSparseArray<LocationRequest> locationsById = new LongSparseArray<>();

    /**
     * Markers shown on the map for each item.
     */
    public final BiMap<MarkerProvider, MarkerWrapper> markerCache = new BiMap<>();

    public NavigationView navigationView;

    public View bottomPanelView;

    /**
     * Child or tracker currently selected in the list.
     */
    public TrackableObject selectedItem;

    public TextView alertNameText;

    public TextView alertCategoryText;

    public NotificationRelativeTextView alertTimeText;

    public RadioButton filterRadioButton;

    public MarkerWrapper marker;

    public Snackbar infoSnackbar;

    public TrackerConfigurationDialog configurationDialog;

    public boolean receiversRegistered;

    /**
     * Adapter of the child and tracker list.
     */
    public class ChildListAdapter extends RecyclerView.Adapter {
        public List<TrackableObject> items;

        /**
         * The list is kept by reference. Changes to it must be followed by a notify call on this
         * adapter.
         */
        public ChildListAdapter(List<TrackableObject> items) {
            this.items = items;
            // Stable ids come from getId(), so ids in the list must be unique.
            setHasStableIds(true);
        }

        public void refreshItem(TrackableObject item) {
            // Finds the position with indexOf, so the item must be equal to an entry in the list.
            this.notifyItemChanged(items.indexOf(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Positions at or past the end of the list get id 0 and view type 1, and bind nothing.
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
                    Long id = (Long) viewHolder.rootView.getTag(R.id.id_tag_id);
                    // Border priority for the selected item: SOS red, then OK green, then the
                    // plain selection colour. Items that are not selected get no border.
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
                        // A selected tracker with live tracking on uses the link colour, matching
                        // the live route.
                        if (item instanceof GpsTracker && ((GpsTracker) item).getLiveTrackingStatus()) {
                            color = getResources().getColor(R.color.link);
                        } else {
                            color = j.c.a.c.f.p.s.v(MainMapActivity.this, R.attr.colorPrimary);
                        }
                        viewHolder.avatarBorder.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                    } else {
                        viewHolder.avatarBorder.setBackgroundResource(0);
                    }
                    // The progress indicator is shown while the application tracks this id.
                    if (GJDApplication.instance.isTracking(item.getId())) {
                        viewHolder.avatarProgress.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.avatarProgress.setVisibility(View.GONE);
                    }
                    // The tag holds the id this holder was last bound to. Rebinding the same id
                    // keeps the loaded image and the click listener, so the placeholder only
                    // replaces the avatar when the holder moves to a different item.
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
                    // The image load runs on every bind, over whatever the avatar currently shows.
                    ImageCache.Holder.INSTANCE.loadChildImage(item, viewHolder.avatarImage, new PicassoRefreshCallback(this, item));
                    // A route icon is shown only when the route has a non-empty name. The danger
                    // state picks the alarm icon.
                    if (item instanceof Child) {
                        Child child = (Child) item;
                        if (child.getRouteInfo() != null && !TextUtils.isEmpty(child.getRouteInfo().routeName)) {
                            if (child.isInDanger()) {
                                viewHolder.messageImage.setImageResource(R.drawable.ic_alarm_mode);
                            } else {
                                viewHolder.messageImage.setImageResource(R.drawable.ic_travel);
                            }
                            viewHolder.messageImage.setVisibility(View.VISIBLE);
                        }
                    }
                    // Alert types other than OK, SOS and NEED make the image visible but keep
                    // whatever icon it already had.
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
                    // Checked last, so the no-app icon replaces any route or alert icon.
                    if (item instanceof Child && !((Child) item).isAppActivated()) {
                        viewHolder.messageImage.setImageResource(R.drawable.ic_no_app);
                        viewHolder.messageImage.setVisibility(View.VISIBLE);
                    }
                    // dim the avatar when the location is unknown or outdated
                    if (item.getLocationTimestamp() != -1L
                            && ( item.getLocationTimestamp() <= 0 || PackageViewUtilsKt.isRecentTimestamp(item.getLocationTimestamp()))) {
                        // A timestamp of -1 always dims. Zero and other negative values stay fully
                        // opaque. Positive values stay opaque only when isRecentTimestamp accepts
                        // them.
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
            // The extra is a serialized list of ids, each looked up in the application.
            List<?> childrenIdList = (List<?>) intent.getSerializableExtra("pl.fenlalia.gjd.CHILDREN_IDS");
            if (mapController.isReady() && childrenIdList != null) {
                // Null entries are skipped. Any other non-Long entry throws ClassCastException at
                // the cast below.
                for (Object aLong : childrenIdList) {
                    if (aLong == null) {
                        continue;
                    }

                    onItemUpdated(GJDApplication.instance.getTrackerOrChild((Long) aLong));
                    if (selectedItem instanceof GpsTracker && ((GpsTracker) selectedItem).getLiveTrackingStatus()) {
                        // Animators are keyed by the absolute id, so an id and its negation share
                        // one entry.
                        RouteAnimator routeAnimator = GJDApplication.instance.valueCache.get(Math.abs(selectedItem.getId()));
                        if (routeAnimator == null) {
                            PolylineOptionsBuilder poly = PolylineOptionsBuilder.create();
                            poly.setColor(getResources().getColor(R.color.link));
                            poly.addPoints(selectedItem.getLatLng());
                            // The first live update only creates the animator, starting the route
                            // at the current position in the live-tracking colour. Later updates
                            // extend that route.
                            GJDApplication.instance.valueCache.put(Math.abs(selectedItem.getId()), new RouteAnimator(mapController, markerCache.get(selectedItem), poly, true));
                        } else {
                            // Captures the selection so the queued item stays the one from this
                            // update even if the selection changes later.
                            TrackableObject current = selectedItem;
                            // The animating flag and pendingItems are read and changed under the
                            // animator's own monitor here. Any other code touching them needs the
                            // same lock.
                            synchronized (routeAnimator) {
                                // queue the location while an animation runs, otherwise move to it at once
                                if (routeAnimator.animating) {
                                    routeAnimator.pendingItems.add(current);
                                    routeAnimator.animatePending();
                                } else {
                                    GeoPoint latLng = current.getLatLng();
                                    routeAnimator.route.addPoints(latLng);
                                    routeAnimator.marker.setPosition(latLng);
                                    routeAnimator.map.animateCamera(CameraUpdateWrapper.newLatLng(latLng), null);
                                }
                            }
                        }
                    }

                    // The configuration dialog only follows the selected tracker, and only for the
                    // update carrying its id. Every other id goes on to the next entry.
                    if (configurationDialog == null
                            || selectedItem == null
                            || selectedItem.getId() != (Long) aLong
                            || !(selectedItem instanceof GpsTracker)) {
                        continue;
                    }

                    GpsTracker tracker = (GpsTracker) selectedItem;
                    if (tracker.getConfigurationStatus() == GpsTracker.ConfigurationStatus.ERROR) {
                        // The tracker is saved before clearSelection so it can still be shown
                        // afterwards.
                        TrackableObject currentTracker = selectedItem;
                        clearSelection();
                        showDevice(currentTracker);

                        PollingService.updatePollInterval();

                        continue;
                    }

                    // At 100 percent or more, configuration is finished. The progress dialog is
                    // dismissed, the tracker is marked online, the finished dialog is shown and
                    // the poll interval is recalculated.
                    if (tracker.getConfigurationPercentage() >= 100) {
                        configurationDialog.dialog.dismiss();

                        GpsTracker currentTracker = (GpsTracker) selectedItem;
                        currentTracker.setOnline(true);
                        View dialogView = getLayoutInflater().inflate(R.layout.fragment_add_smart_watch_finished, null);
                        ImageView imageView = (ImageView) dialogView.findViewById(R.id.dialog_add_smart_watch_finished_image_view);
                        TextView readManualTextView = (TextView) dialogView.findViewById(R.id.dialog_smart_watch_info_read_manual_text_view);
                        ImageCache.Holder.INSTANCE.loadDeviceImage(imageView, ImageCache.formatDeviceDescription(currentTracker.getDeviceModel(), currentTracker.getDeviceColor()));
                        readManualTextView.setOnClickListener(v -> MainMapActivity.this.onManualClick(v));

                        Dialog dialog = PackageViewUtilsKt.showDialogView(MainMapActivity.this, dialogView);
                        dialog.setOnDismissListener(d -> MainMapActivity.this.onFindWatchConfirmed(currentTracker, d));

                        showUpsellForTracker(tracker);

                        PollingService.updatePollInterval();

                    } else if (configurationDialog != null) {
                        int percent = tracker.getConfigurationPercentage();
                        // For example, 45 is shown as "45%".
                        configurationDialog.percentageText.setText(String.format("%s%%", String.valueOf(percent)));
                        configurationDialog.progressBar.setProgress(percent);
                        int phaseDescriptionId;
                        // Phases in steps of 20 percent: up to 20 is phase 1, 21 to 40 phase 2, 41
                        // to 60 phase 3, 61 to 80 phase 4, above 80 phase 5. For example, 60 shows
                        // phase 3.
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
                        configurationDialog.phaseDescriptionText.setText(phaseDescriptionId);
                    }
                }

            } else {
                // When the map is not ready or the id list is missing, tracking states are dropped
                // and the map is rebuilt from scratch.
                GJDApplication.instance.trackingStates.clear();
                resetMapState();

                initMap();
            }

            // Updated on every broadcast, including the reset path.
            lastLocationCheckTime = System.currentTimeMillis();
        }
    }

    /**
     * Views of the tracker configuration dialog.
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
     * View holder of one item in the child list.
     */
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
            favouriteImage = (ImageView) itemView.findViewById(R.id.child_item_main_map_location_favourite_image_view);
            avatarProgress = itemView.findViewById(R.id.child_item_main_map_avatar_progress);
            avatarBorder = itemView.findViewById(R.id.child_item_main_map_avatar_border);
        }
    }

    /**
     * Broadcast used for live tracking updates.
     */
    public class LiveTrackingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // The selection runs before the extra is checked. Without the extra, Long.MIN_VALUE is
            // passed as the id.
            selectItemById(MainMapActivity.this, intent.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE));

            if (intent.hasExtra("pl.fenlalia.gjd.IntentExtras.ID")) {
                if ("pl.fenlalia.gjd.LIVE_TRACKING_EXTEND".equals(intent.getAction())) {
                    requestLiveTracking(new TrackerActivationRequest(intent.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE), true));
                } else if ("pl.fenlalia.gjd.LIVE_TRACKING_INFO".equals(intent.getAction())) {
                    // Compared with the absolute id of the selection. A missing extra reads as -1.
                    if (selectedItem != null && intent.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", -1) == Math.abs(selectedItem.getId())) {
                        Long trackerId = intent.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", -1L);
                        View dialogView = getLayoutInflater().inflate(R.layout.dialog_live_tracking_info, null, false);
                        Dialog dialog = new AlertDialog.Builder(MainMapActivity.this).setView(dialogView).create();
                        ImageView batteryImage = (ImageView) dialogView.findViewById(R.id.activity_mainMap_live_tracking_battery_level_info_image_view);
                        TextView batteryText = (TextView) dialogView.findViewById(R.id.activity_mainMap_live_tracking_battery_level_info_text_view);
                        int batteryLevel = GJDApplication.instance.getGpsTracker(trackerId).getBatteryLevel();
                        // A negative level leaves the icon and the text untouched. Icons: 0 to 10
                        // dead, 11 to 20 very low, 21 to 50 medium, above 50 full.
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
                            // Red text only below 20, so a level of exactly 20 shows the very-low
                            // icon in the normal colour.
                            int colorId = batteryLevel < 20 ? R.color.battery_red : android.R.color.tertiary_text_light;
                            batteryText.setTextColor(getResources().getColor(colorId));
                            // Uses the default locale, for example "15%".
                            batteryText.setText(String.format(Locale.getDefault(), "%d%%", batteryLevel));
                        }
                        ((Button) dialogView.findViewById(R.id.activity_mainMap_live_tracking_off_button))
                                .setOnClickListener(v -> PackageViewUtilsKt.onLiveTrackingOffClick(MainMapActivity.this, trackerId, dialog, v));
                        ((Button) dialogView.findViewById(R.id.activity_mainMap_live_tracking_continue_button))
                                .setOnClickListener(v -> PackageViewUtilsKt.onLiveTrackingContinueClick(MainMapActivity.this, trackerId, dialog, v));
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
                long id = intent.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE);
                // Long.MIN_VALUE marks a missing id.
                if (id > Long.MIN_VALUE) {
                    TrackableObject object = GJDApplication.instance.getTrackerOrChild(id);
                    childAdapter.refreshItem(object);

                    // The self variant is chosen when the object's msisdn equals the session
                    // token.
                    MessageDialogConfig config = getDialogConfig(object.getMsisdn().equals(GJDApplication.instance.getSessionToken()) ? "gotSelfLocAgreement" : "gotLocAgreement");
                    if (null != config) {
                        Object[] params = new Object[] {object.getName()};
                        if (!TextUtils.isEmpty(config.message)) {
                            // The configured message is used as a format string whose only
                            // argument is the child's name.
                            config.message = String.format(config.message, params);
                        }
                        PackageViewUtilsKt.showMessageDialog(MainMapActivity.this, null, null, false, true, null,
                                config, null);
                    }

                    // report whether this is the first child that can be localized

                    boolean isFirst = true;
                    // With one child or none, this is always the first. Otherwise any other child
                    // that can be localized makes it "next". The child being processed is ignored.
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

    public class EmptyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // nop
        }
    }

    /**
     * Broadcast asking the user to reload the app texts.
     */
    public class ForceReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The app is closed before the dialog is shown. The dialog cannot be cancelled, so
            // only OK dismisses it, and OK triggers the refresh.
            GJDApplication.instance.closeApp();

            PackageViewUtilsKt.showDialog(MainMapActivity.this, null, getString(R.string.activty_mainMap_forceLocalizablesReload_message),
                    false, true, getString(R.string.ok),
                    (d, w) -> onRefreshRequested(MainMapActivity.this)
            ).setCancelable(false);
        }
    }

    /**
     * Broadcast used for location updates.
     */
    public class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // The extra is passed on as received, so it may be null.
            LocationRequest location = (LocationRequest) intent.getSerializableExtra("pl.fenlalia.gjd.LOCATION");
            handleLocationUpdate(MainMapActivity.this, location);
        }
    }

    public class ActionButtonsHolder {

        public TextView titleTextView;

        public TextView subtitleTextView;

        public View accuracyView;

        public TextView distanceText;

        public TextView accuracyText;

        public View divider;

        public TextView ageText;

        public ImageView iconImage;

        public ProgressBar progressBar;

        public TextView batteryText;

        public TextView actionText;

        public TextView statusText;

        public TextView detailsText;
    }

}
