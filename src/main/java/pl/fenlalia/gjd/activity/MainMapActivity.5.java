package pl.fenlalia.gjd.activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.material.snackbar.Snackbar;
import app.ui.handlers.MainMapEmptyResponseHandler;
import app.ui.handlers.PulseCheckFragment;
import app.listener.DeleteListener;
import app.ui.map.GoogleMapWrapper;
import app.ui.map.PolylineWrapper;
import app.ui.utils.UiUtils;
import app.request.SwitchOffRequest;
import app.request.ChildActionRequest;
import app.request.ActualizeRequest;
import app.request.GroupCheckRequest;
import app.network.ResultCallbackAdapter;
import app.model2.EmptyBean;
import app.model.TrackableObject;
import app.analytics.WebReporter;
import app.util.HolderTypes;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import pl.fenlalia.androidutils.enums.TrackerFunction;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.Place;
import pl.fenlalia.gjd.enums.ServerActionOnChildEnum;
import pl.fenlalia.gjd_zwd.R;

/**
 * Map screen whose list entries and header actions all operate on selectedItem; the handlers below
 * read it without a null check.
 */
public class MainMapActivity extends StartingActivity implements DeleteListener {

    /**
     * Static, so the sets are shared by every instance and outlive a recreated activity. Single
     * calls are synchronized, but iterating either set still needs a manual lock on the set
     * itself.
     */
    public final static Set<Place> knownPlaces = Collections.synchronizedSet(new HashSet<Place>());
    public final static Set<Long> awaitingLocalizationIds = Collections.synchronizedSet(new HashSet<Long>());

    public GoogleMapWrapper googleMap;
    public View headerView;

    public TrackableObject selectedItem;
    public BroadcastReceiver emptyReceiver;

    public Snackbar accuracySnackbar, infoSnackbar;

    public RecyclerView childrenList;
    public ChildListAdapter childAdapter;

    public PolylineWrapper liveTrackingTask;

    public BroadcastReceiver localizationReceiver;

    public boolean receiversRegistered;
    public RelativeTimeTextView lastUpdateText;

    public TrackerConfigurationDialog trackerConfigDialog;

    /**
     * Caches the header's views so findViewById runs once per header, not on every refresh. The
     * field names do not follow the ids; for example batteryText holds the refresh button.
     */
    public class ActionButtonsHolder {
        public TextView batteryText;
        public ImageView iconImage;
        public TextView actionText;
        public View divider2;
        public TextView accuracyText;
        public TextView distanceText;
        public View divider;
        public TextView titleTextView;
        public TextView ageText;
        public TextView accuracyView;
        public ProgressBar progressBar;
        public TextView subtitleTextView;
        public TextView batteryView;
    }

    /**
     * Resolves the row's views once when the holder is created, so binding a row does no further
     * lookups.
     */
    public class ChildViewHolder extends HolderTypes.BaseViewHolder {
        public ImageView avatarImage;
        public TextView nameText;
        public ImageView messageImage;
        public ImageView favouriteImage;
        public View avatarProgress;
        public View avatarBorder;

        public ChildViewHolder(View view) {
            super(view);
            avatarImage = view.findViewById(R.id.child_item_main_map_avatar_image_view);
            nameText = view.findViewById(R.id.child_item_main_map_name_text_view);
            messageImage = view.findViewById(R.id.child_item_main_map_msg_image_view);
            favouriteImage = view.findViewById(R.id.child_item_main_map_location_favourite_image_view);
            avatarProgress = view.findViewById(R.id.child_item_main_map_avatar_progress);
            avatarBorder = view.findViewById(R.id.child_item_main_map_avatar_border);
        }
    }

    /**
     * Returns null when the object is not in the adapter or its row is not laid out, such as when
     * scrolled off screen. ActivityCompat accepts a null bundle and then starts the screen without
     * the shared avatar animation.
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


    public final ActionButtonsHolder getActionButtonsHolder() {
        // The tag must hold only an ActionButtonsHolder or null; anything else fails the cast.
        ActionButtonsHolder holder = (ActionButtonsHolder) headerView.getTag();
        if (holder == null) {
            holder = new ActionButtonsHolder();
            holder.titleTextView = headerView.findViewById(R.id.activity_main_map_add_place_button);
            holder.subtitleTextView = headerView.findViewById(R.id.activity_main_map_chat_button);
            holder.divider = headerView.findViewById(R.id.activity_main_map_chat_layout);
            holder.distanceText = headerView.findViewById(R.id.activity_main_map_unread_chat_messages_text_view);
            holder.ageText = headerView.findViewById(R.id.activity_main_map_history_button);
            holder.divider2 = headerView.findViewById(R.id.activity_main_map_refresh_container);
            holder.batteryText = headerView.findViewById(R.id.activity_main_map_refresh_button);
            holder.iconImage = headerView.findViewById(R.id.activity_main_map_refresh_anim);
            holder.progressBar = headerView.findViewById(R.id.activity_main_map_refresh_progress_bar);
            holder.batteryView = headerView.findViewById(R.id.activity_main_map_call_button);
            holder.accuracyText = headerView.findViewById(R.id.activity_main_map_more_button);
            holder.accuracyView = headerView.findViewById(R.id.activity_main_map_find_way_button);
            holder.actionText = headerView.findViewById(R.id.activity_main_map_pulse_button);
            // Stored on the view, so the cache lives exactly as long as this header view.
            headerView.setTag(holder);
        }
        return holder;
    }

    /**
     * Returns whether the feature is supported, so callers can count or combine visible entries.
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
     * The inline action and the fallback icon are never visible together. The item is hidden in
     * both branches. iconItem follows the opposite state of icon and is only changed when icon is
     * given.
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

    public void onManualClick(View v) {
        // Assumes the selection is a GpsTracker; any other type fails the cast.
        startActivity(WebActivity.newIntent(this, getString(R.string.activity_ralneVio_manualUrl_p1, ((GpsTracker) selectedItem).getDeviceModel())));
    }

    /**
     * The dialog argument is not used; the tracker view is refreshed regardless.
     */
    public void onFindWatchConfirmed(final GpsTracker tracker, DialogInterface dialog) {
        refreshTrackerView(tracker);
    }

    /**
     * The id is marked as awaited only after the server accepts the request. A failed request
     * leaves the set unchanged.
     */
    public final void requestLocalizationById(long id) {
        executeRequestWithOptions(new GroupCheckRequest(id), new ResultCallbackAdapter<EmptyBean>() {
            @Override
            public void onSuccess(EmptyBean result) {
                // the localization result arrives later, remember that it is awaited
                awaitingLocalizationIds.add(id);
            }
        }, true);
    }

    /**
     * Returns true when the id was handled and false otherwise, so callers can fall back to other
     * handling. Every case except force_reload reads selectedItem, which must be non-null.
     */
    public final boolean handleActionSelected(int id) {
        Intent intent;
        switch (id) {
            case R.id.run_mode:
                ActualizeRequest request = new ActualizeRequest(selectedItem);
                executeRequestWithOptions(request, new ResultCallbackAdapter<EmptyBean>() {
                    @Override
                    public void onSuccess(EmptyBean result) {
                        // Flips the local flag only after the server confirms, so a failed request
                        // leaves the displayed state unchanged.
                        selectedItem.setIsFavourite(!selectedItem.isFavourite());
                        refreshSelectedItemActions();
                    }
                }, false);
                return true;
            case R.id.activity_main_map_call_button:
                WebReporter.logEvent("MainMapActivity", "button_press", "call");
                callSelectedItem();
                return true;
            case R.id.child_actions_send_sms:
                WebReporter.logEvent("MainMapActivity", "button_press", "send_sms");
                intent = new Intent(MainMapActivity.this, SendMessageActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.child_actions_notifications_settings:
                WebReporter.logEvent("MainMapActivity", "button_press", "notification_settings");
                intent = new Intent(MainMapActivity.this, NotificationPersonsListActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.child_actions_check_in:
                WebReporter.logEvent("MainMapActivity", "button_press", "request_check_in");
                // Captured before the dialog opens, so confirming still targets this item even if
                // the selection changes meanwhile.
                final long selectedId = selectedItem.getId();
                UiUtils.showResponseDialog(MainMapActivity.this, null, getString(R.string.activity_mainMap_requestCheckInQuestion),
                        getString(R.string.send), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    WebReporter.logEvent("MainMapActivity", "button_press", "request_check_in");
                                    executeRequest(new ChildActionRequest(ServerActionOnChildEnum.SEND_CHECK_IN_REQUEST, selectedId),
                                            new MainMapEmptyResponseHandler(MainMapActivity.this));
                                }
                            }
                        });
                return true;
            case R.id.child_actions_upgrade_localization:
                WebReporter.logEvent("MainMapActivity", "button_press", "upgrade_localization");
                intent = new Intent(MainMapActivity.this, LocalizationInfoActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                // Request code 1 is shared by most screens opened here, so their results cannot be
                // told apart by code.
                ActivityCompat.startActivityForResult(this, intent, 1, makeTransitionBundle(selectedItem));
                return true;
            case R.id.localizable_actions_edit:
                WebReporter.logEvent("MainMapActivity", "button_press", "edit");
                // Trackers are passed by id with code 30. Other items travel whole in the intent
                // with code 2 and get the avatar transition.
                if (selectedItem instanceof GpsTracker) {
                    intent = new Intent(MainMapActivity.this, DeviceEditActivity.class);
                    intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                    startActivityForResult(intent, 30);
                } else {
                    WebReporter.logEvent("MainMapActivity", "button_press", "edit");
                    intent = new Intent(MainMapActivity.this, ChildEditActivity.class);
                    intent.putExtra("pl.fenlalia.gjd.LOCALIZABLE", selectedItem);
                    ActivityCompat.startActivityForResult(this, intent, 2, makeTransitionBundle(selectedItem));
                }
                return true;
            case R.id.tracker_actions_add_place:
                WebReporter.logEvent("MainMapActivity", "button_press", "add_place_after_localization");
                // Code 17 is used by both add-place entries, so their results are handled alike.
                startActivityForResult(PlacesActivity.newIntent(MainMapActivity.this, selectedItem, "default"), 17);
                return true;
            case R.id.tracker_actions_contacts:
                WebReporter.logEvent("MainMapActivity", "button_press", "contacts");
                intent = new Intent(MainMapActivity.this, SmartWatchContactsActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.tracker_actions_alarm:
                WebReporter.logEvent("MainMapActivity", "button_press", "alarm");
                intent = new Intent(MainMapActivity.this, SmartWatchAlarmActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.tracker_actions_manual:
                WebReporter.logEvent("MainMapActivity", "button_press", "manual");
                startActivityForResult(WebActivity.newIntent(this, getString(R.string.activity_ralneVio_manualUrl_p1, ((GpsTracker) selectedItem).getDeviceModel())), 1);
                return true;
            case R.id.activity_main_map_history_button:
                WebReporter.logEvent("MainMapActivity", "button_press", "show_history");
                intent = new Intent(MainMapActivity.this, HistoryActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.tracker_actions_health_card:
                WebReporter.logEvent("MainMapActivity", "button_press", "health_card");
                intent = new Intent(MainMapActivity.this, HealthCardActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.tracker_actions_pedometer:
                WebReporter.logEvent("MainMapActivity", "button_press", "pedometer");
                intent = new Intent(MainMapActivity.this, PedometerActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.activity_main_map_chat_button:
            case R.id.activity_main_map_chat_layout:
            case R.id.tracker_actions_chat:
                WebReporter.logEvent("MainMapActivity", "button_press", "chat");
                intent = new Intent(MainMapActivity.this, ChatActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.tracker_actions_medicines_reminder:
                WebReporter.logEvent("MainMapActivity", "button_press", "medicines_reminder");
                intent = new Intent(MainMapActivity.this, MedicinesReminderActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.tracker_actions_block_calls:
                WebReporter.logEvent("MainMapActivity", "button_press", "block_calls");
                intent = new Intent(MainMapActivity.this, BlockCallsActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.tracker_actions_localization_settings:
                WebReporter.logEvent("MainMapActivity", "button_press", "localization_settings");
                // While movement notification is on, only the explanation is shown and the
                // settings screen is not opened.
                if (((GpsTracker) selectedItem).isMovementNotificationEnabled()) {
                    UiUtils.showResponseDialog(MainMapActivity.this, null, getString(R.string.activity_mainMap_localizationSettingsWithGuardianEnabled_message));
                    return true;
                }
                intent = new Intent(MainMapActivity.this, TrackerLocalizationSettingsActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.tracker_actions_monitor:
                WebReporter.logEvent("MainMapActivity", "button_press", "find_watch");
                intent = new Intent(MainMapActivity.this, MonitorInfoActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedItem.getId());
                startActivityForResult(intent, 1);
                return true;
            case R.id.tracker_actions_pulse:
            case R.id.activity_main_map_pulse_button:
                WebReporter.logEvent("MainMapActivity", "button_press", "pulse");
                Fragment pulseFragment = PulseCheckFragment.newInstance(selectedItem.getId());
                if (infoSnackbar != null && infoSnackbar.h())
                    infoSnackbar.a(Snackbar.Callback.DISMISS_EVENT_MANUAL);
                // The pulse check opens in the full-screen container, over the map.
                replaceFragment(R.id.activity_main_map_fullscreen_fragment_container, pulseFragment, null);
                return true;
            case R.id.tracker_actions_find_watch:
                WebReporter.logEvent("MainMapActivity", "button_press", "monitor");
                // The positive button is routed to onDeleteConfirmed, the DeleteListener callback.
                UiUtils.showResponseDialog(MainMapActivity.this, getString(R.string.activity_mainMap_menu_find_watch),
                        getString(R.string.activity_mainMap_findWatch_dialog_message),
                        getString(R.string.activity_mainMap_findWatch_dialog_positiveButton), getString(R.string.cancel), this::onDeleteConfirmed);
                return true;
            case R.id.tracker_actions_switch_off:
                // Success needs no local update; the callback is empty.
                executeRequestWithOptions(new SwitchOffRequest(selectedItem.getId()),
                        new ResultCallbackAdapter<EmptyBean>() {
                            @Override
                            public void onSuccess(EmptyBean result) {
                                // nothing to update after switching the tracker off
                            }
                        }, true);
                return true;
            case R.id.activity_main_map_add_place_button:
                WebReporter.logEvent("MainMapActivity", "button_press", "add_place_after_localization");
                startActivityForResult(PlacesActivity.newIntent(MainMapActivity.this, selectedItem, "default"), 17);
                return true;
            case R.id.force_reload:
                // Reaches only receivers registered with LocalBroadcastManager in this process.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pl.fenlalia.gjd.FORCE_LOCALIZABLES_RELOAD"));
                return true;
            case R.id.activity_main_map_find_way_button:
            case R.id.localizable_actions_navigation:
                // Without a position there is nothing to navigate to. A toast is shown instead,
                // with separate wording for a Child and for a device.
                if (selectedItem.getPosition() != null) {
                    WebReporter.logEvent("MainMapActivity", "button_press", "navigation");
                    // the maps URL expects a dot as the decimal separator
                    String lat = String.valueOf(selectedItem.getPosition().latitude).replace(",", ".");
                    String lng = String.valueOf(selectedItem.getPosition().longitude).replace(",", ".");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lng)));
                } else {
                    WebReporter.logEvent("MainMapActivity", "button_press", "navigation_no_location");
                    String text = selectedItem instanceof Child ? getString(R.string.activity_childAction_info_topMessage_p1, selectedItem.getName()) :
                            getString(R.string.activity_main_map_device_no_location, selectedItem.getName());
                    Toast.makeText(MainMapActivity.this, text, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.activity_main_map_refresh_button:
                WebReporter.logEvent("MainMapActivity", "button_press", "refresh_localization");
                // Only a Child in status 3 triggers a server-side localization request; other
                // children fall through to the last branch.
                if (selectedItem instanceof Child && ((Child) selectedItem).getStatus() == 3) {
                    requestLocalizationById(selectedItem.getId());
                } else if (selectedItem instanceof GpsTracker) {
                    if (!((GpsTracker) selectedItem).isOnline()) {
                        // For an offline tracker the refresh button is disabled instead of sending
                        // anything.
                        getActionButtonsHolder().batteryText.setEnabled(false);
                    } else {
                        View dialogView = getLayoutInflater().inflate(R.layout.dialog_localize, null, false);
                        final AlertDialog loadingDialog = new AlertDialog.Builder(this, R.style.FullscreenDialog)
                                .setView(dialogView).create();
                        // The window parameters are applied 333 ms later on the current thread's
                        // looper, not at once.
                        new Handler().postDelayed(() -> UiUtils.setWindowParams(this, dialogView, loadingDialog), 333);
                    }
                } else {
                    // Other items have their map marker removed, and the camera moves only when a
                    // position is known, taking the accuracy into account.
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

}
