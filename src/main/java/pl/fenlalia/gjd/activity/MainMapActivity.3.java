package pl.fenlalia.gjd.activity;
import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.util.LongSparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import com.google.android.material.navigation.NavigationView;
import app.ui.handlers.MainMapNoopResponseHandler;
import app.ui.handlers.SwitchResetCallback;
import app.listener.DeleteListener;
import app.ui.map.CircleWrapper;
import app.core.client.map.MapPresenter;
import app.model.MarkerProvider;
import app.model.TrackableObject;
import app.model.TrackerActivationRequest;
import app.network.ResultCallbackAdapter;
import app.net.request.SetFunctionalityRequest;
import app.model2.BaseBean;
import app.model2.CountValue;
import app.model2.LocationRequest;
import app.request.GroupCheckRequest;
import app.request.SendRequest;
import app.service.PollingService;
import app.analytics.AnalyticsHelper;
import app.analytics.AppPrefs;
import app.maps.model.MarkerWrapper;
import app.util.BiMap;
import app.util.HolderTypes;
import app.util.MessageDialogConfig;
import common.ui.dialogs.PackageViewUtilsKt;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import pl.fenlalia.androidutils.enums.LoconServiceType;
import pl.fenlalia.androidutils.enums.TrackerFunction;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.Place;
import pl.fenlalia.gjd.beans.UpsellSchema;
import pl.fenlalia.gjd.enums.ApplicationFunctionality;
import pl.fenlalia.gjd.enums.LocationRequestStatusEnum;
import pl.fenlalia.gjd.utils.NotificationRelativeTextView;
import pl.fenlalia.gjd_zwd.R;

public class MainMapActivity extends StartingActivity implements DeleteListener {

    /**
     * Static and synchronized, so one set is shared by every instance of this activity and can be
     * touched from other threads.
     */
    public static final Set<LocationRequest> activeLocations = Collections.synchronizedSet(new HashSet<>());

    public NavigationView navigationView;

    public View alertContainer;
    public TextView alertNameText;
    public TextView alertCategoryText;
    public NotificationRelativeTextView alertTimeText;
    public TextView alertDetailsButton;
    public ImageView alertIconView;

    public TrackableObject selectedItem;


    public final LongSparseArray<LocationRequest> locationsById = new LongSparseArray<>();
    public final Map<MarkerProvider, CircleWrapper> accuracyCircleByItem = new HashMap<>();
    /**
     * The two-way map allows a lookup from an item to its marker and from a marker back to its
     * item.
     */
    public final BiMap<MarkerProvider, MarkerWrapper> markerCache = new BiMap<>();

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

    public class ActionButtonsHolder {
        public TextView titleTextView;
        public TextView subtitleTextView;
        public View divider;
        public TextView distanceText;
        public TextView ageText;
        public View divider2;
        public TextView batteryText;
        public ImageView iconImage;
        public ProgressBar progressBar;
        public TextView batteryView;
        public TextView accuracyText;
        public TextView accuracyView;
        public TextView actionText;
    }

    public class TrackerConfigurationDialog {

        public Dialog dialog;
        public ProgressBar progressBar;
        public TextView percentageText;
        public TextView phaseDescriptionText;

        public TrackerConfigurationDialog(Dialog dialog, View root) {
            this.dialog = dialog;
            progressBar = root.findViewById(R.id.dialog_tracker_configuration_progress_bar);
            percentageText = root.findViewById(R.id.dialog_tracker_configuration_percentage_text_view);
            phaseDescriptionText = root.findViewById(R.id.dialog_tracker_configuration_phase_description_text_view);
        }
    }

    public TrackerConfigurationDialog actionsListener;
    public boolean receiversRegistered;
    public BroadcastReceiver localizationReceiver;
    public BroadcastReceiver broadcastReceiver;

    public MapPresenter mapController = new MapPresenter();
    public boolean isMapReady = true;
    public boolean backPressEnabled = true;

    public void onLocalizationIntroDismissed(DialogInterface movieOnboardingDialog) {
        // The intro follows the movie onboarding only when its flag is set; it is off by default.
        if (AppPrefs.getBoolean2("show_movie_onboarding", false)) {
            PackageViewUtilsKt.showIntroDialog(this, getDialogConfig("localizationIntro"));
        }
    }

    /**
     * Only a GpsTracker has live tracking controls; for any other selection the controls are left
     * as they are.
     */
    public final void updateLiveTrackingControls(final Long trackerId) {
        if (selectedItem == null || !(selectedItem instanceof GpsTracker)) return;

        if (((GpsTracker) selectedItem).getLiveTrackingStatus()) {
            // The drawable must be an animation-list for this cast to hold. start() is called
            // after the drawable is attached to the view.
            final AnimationDrawable frameAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.livetracking_anim);
            getActionButtonsHolder().iconImage.setImageDrawable(frameAnimation);
            getActionButtonsHolder().iconImage.setVisibility(View.VISIBLE);
            frameAnimation.start();

            getActionButtonsHolder().batteryText.setText(getString(R.string.off));
            // The "off" button sends a deactivation request and then restores the normal localize
            // action and label at once, without waiting for the response.
            getActionButtonsHolder().batteryText.setOnClickListener(v -> {
                // A null trackerId falls back to the selected item's id.
                requestLiveTracking(new TrackerActivationRequest(trackerId != null ? trackerId : selectedItem.getId(), false));
                getActionButtonsHolder().batteryText.setOnClickListener(v1 -> isActionEnabled(v1.getId()));
                getActionButtonsHolder().batteryText.setText(getString(R.string.activity_mainMap_childMenu_localize));
            });
        } else {
            getActionButtonsHolder().iconImage.clearAnimation();
            getActionButtonsHolder().iconImage.setVisibility(View.GONE);
            getActionButtonsHolder().batteryText.setOnClickListener(v -> isActionEnabled(v.getId()));
            getActionButtonsHolder().batteryText.setText(getString(R.string.activity_mainMap_childMenu_localize));
        }
    }

    public final void showAlertDetails(TrackableObject item) {
        alertNameText.setText(item.getName());
        alertCategoryText.setText(item.getAlertCategoryName());
        alertTimeText.setReferenceTime(item.getAlertTimestamp());
        // The background tint comes from the alert type, so each alert type needs a color
        // resource.
        ViewCompat.setBackgroundTintList(alertContainer, ContextCompat.getColorStateList(this, item.getAlertType().getColorResId()));

        alertDetailsButton.setOnClickListener(v -> {
            Intent intent = new Intent(MainMapActivity.this, HistoryItemDetailsActivity.class);
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", item.getId());
            intent.putExtra("pl.fenlalia.gjd.EVENT_NOTIFICATION_REG_ID", item.getAlertId());
            // Request code 1 is shared with the failure and info screens opened from this
            // activity.
            startActivityForResult(intent, 1);
        });

        alertContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The preference is set as soon as the dialog is shown, so the form counts as shown even if
     * the button is never pressed.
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
            // The dialog is dismissed after the activity is started, so the button acts only once.
            startActivityForResult(intent, 19);
            dialog.dismiss();
        });

        AppPrefs.putBoolean2("was_form_shown", true);
    }

    /**
     * The place onboarding takes priority. The movie intro is shown only when place onboarding is
     * turned off.
     */
    public final void showPlaceOnboarding(final TrackableObject object) {

        if (AppPrefs.getBoolean2("show_place_onboarding", true)) {

            // Back navigation is blocked while the non-cancelable dialog is up; the add action
            // turns it back on.
            backPressEnabled = false;
            // A missing name is shown as an empty string in the formatted description.
            final String objectName = object.getName() != null
                    ? object.getName()
                    : "";

            final View.OnClickListener addListener = pView -> {
                clearSelection();
                startActivityForResult(PlacesActivity.newIntent(this, object, "onboarding"), 35);
                // The flag is cleared only on the add path, so the onboarding can appear again
                // after a skip.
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
            infoTextView.setText(PackageViewUtilsKt.formatText(description));
            final AlertDialog dialog = dialogBuilder.create();

            // Click listeners.
            addButton.setOnClickListener(pView -> PackageViewUtilsKt.onAddButtonClick(addListener, dialog, pView));
            skipButton.setOnClickListener(pView -> PackageViewUtilsKt.onSkipButtonClick(dialog, pView));

            PackageViewUtilsKt.setUpAddPlaceDialog(dialog, config, titleTextView, infoTextView, addButton, skipButton, objectName);
            dialog.setCancelable(false);
        } else if (AppPrefs.getBoolean2("show_movie_onboarding", false)) {
            PackageViewUtilsKt.showIntroDialog(this, getDialogConfig("localizationIntro"));
        }
    }

    public final void handleLocationRequestStatus(long reqId) {
        final LocationRequest request = locationsById.get(reqId);
        // Ids with no entry in locationsById are ignored, so late status updates for unknown
        // requests do nothing.
        if (request == null) return;

        // The failed status is handled before the ordinal switch and always returns. The failure
        // screen opens only when the request was neither sent nor confirmed and the selected item
        // is still being tracked. Otherwise the failure is silent.
        if (LocationRequestStatusEnum.FINISHED_UNSUCCESSFUL.equals(request.status)) {

            if (!request.sent && !request.confirmed
                    && selectedItem != null
                    && GJDApplication.instance.isTracking(selectedItem.getId())) {
                Intent intent = new Intent(MainMapActivity.this, LocalizationFailedActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", reqId);
                intent.putExtra("pl.fenlalia.gjd.LOCATION_REQUEST_RESPONSE", request);
                startActivityForResult(intent, 1);
            }
            return;
        }

        // The switch goes by the ordinal of the status, so the case numbers follow the declaration
        // order of LocationRequestStatusEnum. Reordering or inserting constants there changes
        // which branch runs. A null status falls through with no dialog at all.
        if (request.status != null) switch (request.status.ordinal()) {
            case 4:
                executeRequestWithOptions(new GroupCheckRequest(reqId),
                        new LocationCheckHandler(this, reqId), true);
                break;

            case 5:
                showAlert(request.email, request.description);
                break;

            case 6:
            // Both statuses share one confirmation. SendRequest goes out only on the positive
            // button; "no" or dismissing the dialog sends nothing.
            case 7:
                PackageViewUtilsKt.showConfirmDialog(this, null, getString(R.string.activity_mainMap_noLocalizationAgree_smartphone),
                        getString(R.string.send), getString(R.string.no),
                        (dialog, which) -> {
                            if (which == Dialog.BUTTON_POSITIVE) {
                                AnalyticsHelper.logEvent("MainMapActivity", "button_press", "send_app");
                                executeRequest(new SendRequest(reqId), new MainMapNoopResponseHandler(MainMapActivity.this));
                            }
                        });
                break;

            case 8:
                final MessageDialogConfig tokensConfig = getDialogConfig("noTokens");
                PackageViewUtilsKt.showConfigConfirmDialog(this, null, getString(R.string.activity_mainMap_seePackagesQuestion),
                        getString(R.string.show), getString(R.string.no),
                        this::onSeePackagesClicked,
                        tokensConfig);
                break;

            default:
                PackageViewUtilsKt.showInfoDialog(this, request.provider, request.phone, false, true, getString(R.string.ok), null);
                break;
        }
    }

    /**
     * @param view The switch handed to the location permission callback.
     * @param key  Key of the setting that has changed.
     */
    public void onSettingChanged(Switch view, SharedPreferences sharedPreferences, String key) {

        // A switch on a String throws NullPointerException for a null key. Keys not listed here
        // are ignored.
        switch (key) {
            case "pl.fenlalia.gjd.SETTINGS_ACCURACY_CIRCLE_VISIBLE":
                // Only the circle of the current selection is updated; circles of other items keep
                // their visibility.
                if (selectedItem != null) {
                    final CircleWrapper accuracyCircle = accuracyCircleByItem.get(selectedItem);
                    if (accuracyCircle != null) {
                        accuracyCircle.setVisible(AppPrefs.isAccuracyCircleVisible());
                    }
                }
                break;

            case "pl.fenlalia.gjd.SETTINGS_MY_LOCALIZATION":
                if (AppPrefs.isMyLocalizationEnabled()) {
                    // The switch is handed to the permission callback so the toggle can be reset
                    // if the request fails.
                    requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, new SwitchResetCallback(this, view));
                } else {
                    // Turning own localization off also turns map traffic off.
                    mapController.setTrafficEnabled(false);
                }
                break;

            case "pl.fenlalia.gjd.SETTINGS_PLACES_VISIBLE":
                final boolean areVisible = AppPrefs.arePlacesVisible();
                for (Place place : GJDApplication.instance.getPlaces()) {
                    // update circle
                    final CircleWrapper circleWrapper = accuracyCircleByItem.get(place);
                    if (circleWrapper != null) {
                        circleWrapper.setVisible(areVisible);
                    }
                    // update marker
                    MarkerWrapper markerWrapper = markerCache.get(place);
                    // Cached markers may no longer be attached to the map, so they are checked
                    // with isValid() before being changed.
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
     * Only one configuration dialog is tracked at a time. A new call replaces actionsListener, and
     * the dismiss listener sets it back to null.
     */
    public final void showTrackerConfigurationDialog(GpsTracker tracker) {
        final View messageDialogView = getLayoutInflater().inflate(R.layout.dialog_tracker_configuration, null);
        final Dialog dialog = PackageViewUtilsKt.showViewDialog(this, messageDialogView);
        // Clearing the reference on dismiss stops progress updates from reaching a closed dialog.
        dialog.setOnDismissListener(dialogInterface -> actionsListener = null);

        actionsListener = new TrackerConfigurationDialog(dialog, messageDialogView);
        actionsListener.progressBar.setProgress(tracker.getConfigurationPercentage());
        // "%%" prints a literal percent sign, so 40 becomes "40%". Digits follow the default
        // locale.
        actionsListener.percentageText.setText(String.format(Locale.getDefault(), "%d%%", tracker.getConfigurationPercentage()));

        // poll every 5 seconds while the tracker is being configured
        PollingService.pollingInterval = 5000L;
    }

    public void openGame(View v) {
        startActivity(WebActivity.newIntent(this, getString(R.string.activity_main_map_game_url, GJDApplication.instance.getUserName(), LoconServiceType.ZWD.getName())));
    }

    public final void showUpsellForTracker(GpsTracker tracker) {
        // The map is marked not ready before the request and is not set back to ready in this
        // method.
        isMapReady = false;

        executeRequestWithOptions(new SetFunctionalityRequest(
                        ApplicationFunctionality.PERSONAL_TRACKER_GENERAL,
                        tracker.getDeviceModel()),
                new ResultCallbackAdapter() {
                    @Override
                    public void onSuccess(BaseBean response) {
                        // The response is assumed to be a CountValue. A null value or a count with
                        // no matching info screen shows nothing.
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

    public final void refreshSelectedItemActions() {
        if (selectedItem != null) {
            Menu menu = navigationView.getMenu();
            // The tracking state is taken from the application, not from the item.
            boolean isTracking = GJDApplication.instance.isTracking(selectedItem.getId());
            // An item that can be localized is still blocked while a tracking session is running
            // for it.
            boolean canBeLocalized = selectedItem.canBeLocalized() && !isTracking;
            if (selectedItem instanceof Child) {
                Child child = (Child) selectedItem;
                if (child.getRouteInfo() != null && child.getRouteInfo().points != null) {
                    // A non-empty route for a Child blocks localizing. For example, canBeLocalized
                    // true, not tracking, and 3 route points gives false. An empty or missing
                    // route leaves the value unchanged.
                    canBeLocalized &= child.getRouteInfo().points.isEmpty();
                }

                // Applied after the route check, so a child that was sharing its route can be
                // localized even with points present or while tracking.
                canBeLocalized |= child.wasSharingRoute();
            }
            if (selectedItem instanceof GpsTracker) {
                // During live tracking the rule is inverted: localizing is allowed only while
                // tracking is on and the tracker is online. This replaces the Child/tracking
                // result computed above.
                if (((GpsTracker) selectedItem).getLiveTrackingStatus()) {
                    // Inside this branch the status is true, so isTracking always becomes true
                    // here.
                    isTracking |= ((GpsTracker) selectedItem).getLiveTrackingStatus();
                    canBeLocalized = selectedItem.canBeLocalized() && isTracking && ((GpsTracker) selectedItem).isOnline();
                }
            }

            ActionButtonsHolder actionButtonsHolder = getActionButtonsHolder();
            // The spinner shows only for tracking without the live tracking feature; with live
            // tracking the animated icon signals activity instead.
            if (isTracking && !GJDApplication.instance.hasLiveTracking()) {
                actionButtonsHolder.progressBar.setVisibility(View.VISIBLE);
                actionButtonsHolder.progressBar.getIndeterminateDrawable().setColorFilter(
                        getResources().getColor(R.color.link), PorterDuff.Mode.MULTIPLY);
            } else {
                actionButtonsHolder.progressBar.setVisibility(View.GONE);
            }
            // Everything is hidden first and a base set is shown again below. Later type-specific
            // calls may override these, so the order of these lines decides the final state.
            actionButtonsHolder.titleTextView.setVisibility(View.GONE);
            actionButtonsHolder.divider.setVisibility(View.GONE);
            actionButtonsHolder.distanceText.setVisibility(View.GONE);
            actionButtonsHolder.ageText.setVisibility(View.GONE);
            actionButtonsHolder.batteryText.setVisibility(View.GONE);
            actionButtonsHolder.iconImage.setVisibility(View.GONE);
            actionButtonsHolder.batteryView.setVisibility(View.GONE);
            actionButtonsHolder.accuracyView.setVisibility(View.GONE);
            actionButtonsHolder.actionText.setVisibility(View.GONE);
            actionButtonsHolder.divider2.setVisibility(View.VISIBLE);
            actionButtonsHolder.batteryText.setVisibility(View.VISIBLE);
            actionButtonsHolder.ageText.setVisibility(View.VISIBLE);

            if (selectedItem instanceof Child) {
                actionButtonsHolder.batteryText.setVisibility(View.VISIBLE);
                actionButtonsHolder.batteryView.setVisibility(View.VISIBLE);
                actionButtonsHolder.titleTextView.setVisibility(View.VISIBLE);
                // For a child, navigation and adding a place need a known position.
                menu.findItem(R.id.localizable_actions_navigation).setEnabled(selectedItem.getPosition() != null);
                menu.findItem(R.id.tracker_actions_add_place).setEnabled(selectedItem.getPosition() != null);
                setViewEnabled(actionButtonsHolder.titleTextView, selectedItem.getPosition() != null);
                setViewEnabled(actionButtonsHolder.batteryView, true);
                setViewEnabled(actionButtonsHolder.ageText, selectedItem.getPosition() != null);
                setViewEnabled(actionButtonsHolder.accuracyView, selectedItem.getPosition() != null);
                setViewEnabled(actionButtonsHolder.batteryText, canBeLocalized);
                setViewEnabled(actionButtonsHolder.accuracyText, true);
                getActionButtonsHolder().batteryText.setText(getString(R.string.activity_mainMap_childMenu_localize));
                getActionButtonsHolder().batteryText.setOnClickListener(v -> isActionEnabled(v.getId()));
            } else if (selectedItem instanceof GpsTracker) {
                GpsTracker tracker = (GpsTracker) selectedItem;

                menu.findItem(R.id.tracker_actions_add_place).setVisible(tracker.getLatLng() != null);
                // The distance field is reused as a badge for unheard voice messages and stays
                // hidden at zero.
                if (tracker.getNewVoiceMessagesCount() > 0) {
                    actionButtonsHolder.distanceText.setText(String.valueOf(tracker.getNewVoiceMessagesCount()));
                    actionButtonsHolder.distanceText.setVisibility(View.VISIBLE);
                } else {
                    actionButtonsHolder.distanceText.setVisibility(View.GONE);
                }

                final List<TrackerFunction> functions = GJDApplication.instance.getTrackerModel(tracker.getDeviceModel()).functions;
                setMenuItemVisibility(functions, TrackerFunction.LOCALIZATION_SETTINGS, menu.findItem(R.id.tracker_actions_localization_settings));
                setMenuItemVisibility(functions, TrackerFunction.PLAY_SOUND, menu.findItem(R.id.tracker_actions_find_watch));
                setMenuItemVisibility(functions, TrackerFunction.LISTENING, menu.findItem(R.id.tracker_actions_monitor));
                setMenuItemVisibility(functions, TrackerFunction.CONTACTS, menu.findItem(R.id.tracker_actions_contacts));
                setMenuItemVisibility(functions, TrackerFunction.ALARM, menu.findItem(R.id.tracker_actions_alarm));
                setMenuItemVisibility(functions, TrackerFunction.BLOCK_CALLS, menu.findItem(R.id.tracker_actions_block_calls));

                setMenuItemVisibility(functions, TrackerFunction.SWITCH_OFF, menu.findItem(R.id.tracker_actions_switch_off));

                // divider2 is kept only when localization on demand is available, so it never
                // separates an absent button.
                if (setActionVisibility(functions, TrackerFunction.LOCALIZATION_ON_DEMAND, actionButtonsHolder.batteryText, null, null, null)) {
                    actionButtonsHolder.divider2.setVisibility(View.VISIBLE);
                } else {
                    actionButtonsHolder.divider2.setVisibility(View.GONE);
                }

                // When pulse measurement is available, chat falls back to a plain menu item.
                // Otherwise chat takes over the action slot that pulse would have used.
                if (setActionVisibility(functions, TrackerFunction.PULSE_MEASUREMENT,
                        actionButtonsHolder.actionText, menu.findItem(R.id.tracker_actions_pulse),
                        actionButtonsHolder.divider, menu.findItem(R.id.tracker_actions_chat))) {

                    setMenuItemVisibility(functions, TrackerFunction.CHAT, menu.findItem(R.id.tracker_actions_chat));
                } else {
                    setActionVisibility(functions, TrackerFunction.CHAT, actionButtonsHolder.divider,
                            menu.findItem(R.id.tracker_actions_chat), actionButtonsHolder.titleTextView,
                            menu.findItem(R.id.tracker_actions_add_place));
                }

                setMenuItemVisibility(functions, TrackerFunction.PEDOMETER, menu.findItem(R.id.tracker_actions_pedometer));

                // Passing null makes the live tracking button fall back to the selected item's id.
                updateLiveTrackingControls(null);

                setViewEnabled(actionButtonsHolder.titleTextView, selectedItem.getPosition() != null && tracker.canBeLocalized());
                setViewEnabled(actionButtonsHolder.batteryView, tracker.canBeLocalized());
                setViewEnabled(actionButtonsHolder.ageText, tracker.canBeLocalized());
                setViewEnabled(actionButtonsHolder.subtitleTextView, tracker.canBeLocalized());
                setViewEnabled(actionButtonsHolder.accuracyView, selectedItem.getPosition() != null && tracker.accessGranted());
                setViewEnabled(actionButtonsHolder.batteryText, canBeLocalized);
                setViewEnabled(actionButtonsHolder.actionText, tracker.canBeLocalized());

                // This loop runs after the visibility calls above and overwrites every item's
                // enabled state. Edit is always enabled. Navigation and add place need a position
                // and granted access. Every other item follows tracker.canBeLocalized(), including
                // items enabled earlier in this method.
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

                setActionVisibility(functions, TrackerFunction.CALL,
                        actionButtonsHolder.batteryView, null,
                        actionButtonsHolder.accuracyView, menu.findItem(R.id.localizable_actions_navigation));

                setMenuItemVisibility(functions, TrackerFunction.MEDICINES_REMINDER, menu.findItem(R.id.tracker_actions_medicines_reminder));
                setMenuItemVisibility(functions, TrackerFunction.HEALTH_CARD, menu.findItem(R.id.tracker_actions_health_card));
            }

            // Edit is made visible for every item type after the type-specific visibility changes.
            menu.findItem(R.id.localizable_actions_edit).setVisible(true);
        }
    }

}
