package pl.fenlalia.gjd.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.LongSparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.gms.maps.MapView;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import app.ui.handlers.MainMapGpsConfigHandler;
import app.ui.handlers.GpsConfigurationListener;
import app.core.main.model.Localizable;
import app.model2.LocationRequest;
import app.listener.DeleteListener;
import app.ui.map.GoogleMapWrapper;
import app.ui.map.PolylineWrapper;
import app.request.RouteRequest;
import app.core.common.model.MarkerIcon;
import app.maps.model.MarkerWrapper;
import app.core.common.ui.BadgeImageItemAnimator;
import app.map.marker.ChildMarkerInfo;
import app.analytics.AnalyticsHelper;
import app.analytics.AppPrefs;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import shared.ui.utils.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.utils.NotificationRelativeTextView;

public class MainMapActivity extends StartingActivity implements DeleteListener {

    /**
     * Shared by every instance of this activity, not per screen. The synchronized wrapper locks
     * single calls only; code that iterates over the set must hold the set's own lock while it
     * does so.
     */
    public static final Set<LocationRequest> activeLocations = Collections.synchronizedSet(new HashSet<>());

    /**
     * One of two handlers for delayed work. Both delayedHandler and delayHandler are emptied in
     * onPause and onDestroy, so nothing posted to them outlives a pause.
     */
    public final Handler delayedHandler = new Handler();

    public SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    public BroadcastReceiver localizationReceiver;
    public BroadcastReceiver redrawReceiver;
    public BroadcastReceiver agreementReceiver;
    public BroadcastReceiver emptyReceiver;
    public BroadcastReceiver liveTrackingReceiver;
    public BroadcastReceiver forceReloadReceiver;
    public boolean receiversRegistered;

    public int routeColor;
    public int alertStateOn;
    public int alertStateOff;
    public float accuracyCircleRadius;
    public Handler uiHandler;
    // -- map ui

    public RecyclerView childrenList;

    public NavigationView navigationView;

    public View menuView;
    public View noChildrenView;
    public View configurationFailedView;
    public View upsellView;
    public View innerFragmentContainer;
    public View emptyStateView;
    public View tipView;
    public View infoPanelView;
    public View bottomPanelView;
    public View alertContainer;

    public ImageButton gameButton;

    public RadioButton mapTypeDefaultButton;
    public RadioButton mapTypeSatelliteButton;

    public TextView changeNumberText;
    public TextView tipTitleText;
    public TextView tipContentText;
    public TextView distanceRemainedText;
    public TextView endTimeText;
    public TextView pedometerValue;
    public TextView alertNameText;
    public TextView alertCategoryText;
    public TextView alertDetailsButton;

    public NotificationRelativeTextView alertTimeText;

    public ImageView operatorLogoView;

    public SlidingUpPanelLayout slidingPanel;

    public Button tipActionButton;

    public RelativeTimeTextView lastUpdateText;

    public Localizable selectedItem;

    public MarkerWrapper markerWrapper;

    // id of the last selected tracker
    public long lastTrackerId = -2147483648L;

    public View bottomSheetView;

    public final LongSparseArray<MarkerIcon> iconCache = new LongSparseArray<>();

    public LinkedList<PolylineWrapper> pendingAlerts = new LinkedList<>();

    public final Handler delayHandler = new Handler();

    public GoogleMapWrapper mapController = new GoogleMapWrapper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTransparentStatusBar(true);
        fullScreen = true;
        surveyDialogEnabled = false;
        // These flags are set before super.onCreate so they already hold when the base class's
        // creation code runs.
        super.onCreate(savedInstanceState);

        // All view binding, listeners and receivers are set up only when setupCompleted is true.
        // Otherwise every field below stays null, and later callbacks must not assume they exist.
        if (setupCompleted) {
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
            mapController.mapView = (MapView) findViewById(pl.fenlalia.gjd_zwd.R.id.google_map_view);
            MapView mapView = mapController.mapView;
            // The map view may be missing from the layout. When present, it needs lifecycle calls
            // forwarded, starting here with the saved state.
            if (mapView != null) {
                mapView.onCreate(savedInstanceState);
            }

            changeNumberText = findViewById(pl.fenlalia.gjd_zwd.R.id.activity_main_map_configuration_failed_change_number_text_view);
            // The dialog only accepts digits. On confirm, the request uses the typed number and
            // the id of selectedItem at click time, so an item must be selected.
            changeNumberText.setOnClickListener(v -> {
                final EditText editText = new EditText(this);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);

                PackageViewUtilsKt.showInputDialog(this,
                        getString(pl.fenlalia.gjd_zwd.R.string.activity_mainMap_trackerConfiguration_failed_message_dialog_text),
                        editText,
                        getString(pl.fenlalia.gjd_zwd.R.string.activity_mainMap_dialog_tracker_configuration_dialog_button),
                        null,
                        (dialog, which) -> executeRequest(new RouteRequest(selectedItem.getId(), editText.getText().toString()), new MainMapGpsConfigHandler(this)));
            });

            // Retries configuration with the number already stored on the selected item.
            reconfigureButton.setOnClickListener(v -> executeRequest(new RouteRequest(selectedItem.getId(), selectedItem.getMsisdn()), new GpsConfigurationListener(this)));

            childrenList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            childrenList.setItemAnimator(new BadgeImageItemAnimator<>(false));

            final ActionButtonsHolder actionButtonsHolder = getActionButtonsHolder();
            // The accuracy label opens the actions menu. Every other label goes through the shared
            // id-based handler below.
            actionButtonsHolder.accuracyText.setOnClickListener(v -> showActionsMenu(actionButtonsHolder, v));

            // handleAction dispatches on the clicked view's id, so each view given this listener
            // needs an id it recognises.
            View.OnClickListener ocl = v -> MainMapActivity.this.handleAction(v.getId());

            actionButtonsHolder.batteryText.setOnClickListener(ocl);
            actionButtonsHolder.titleTextView.setOnClickListener(ocl);
            actionButtonsHolder.subtitleTextView.setOnClickListener(ocl);
            actionButtonsHolder.ageText.setOnClickListener(ocl);
            actionButtonsHolder.batteryView.setOnClickListener(ocl);
            actionButtonsHolder.accuracyView.setOnClickListener(ocl);
            actionButtonsHolder.actionText.setOnClickListener(ocl);

            versionText.setText("7.2.11");

            // A swipe may dismiss the tip only while it is visible.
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
                    // The tag holds the tip's id as a Long. A tip without a tag is dismissed
                    // without logging, and a tag of any other type would fail the cast.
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

            // Both menus go into the same drawer, with the localizable actions first.
            navigationView.inflateMenu(pl.fenlalia.gjd_zwd.R.menu.localizable_actions);
            navigationView.inflateMenu(pl.fenlalia.gjd_zwd.R.menu.tracker_actions);

            // The drawer closes first, then the item goes through the same path as toolbar items.
            navigationView.setNavigationItemSelectedListener(item -> {
                drawerLayout.closeDrawer(navigationView);
                return onOptionsItemSelected(item);
            });

            // Locked closed, so a swipe cannot open the drawer.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, navigationView);

            alertStateOff = j.c.a.c.f.p.s.v(this, pl.fenlalia.gjd_zwd.R.attr.colorPrimary);
            alertStateOn = Color.RED;
            routeColor = alertStateOff;
            // 3 dp converted to pixels for the current density. On a 2.0 density screen that gives
            // 6 px.
            accuracyCircleRadius = PackageViewUtilsKt.dpToPx(this, 3.0F);

            uiHandler = new Handler();

            // A ColorStateList uses the first row whose states match. The negative attribute means
            // "not enabled", so disabled items get gray and enabled ones get the themed colour.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{android.R.attr.state_enabled} // enabled
            };

            int[] textColors = new int[]{
                    Color.GRAY,
                    j.c.a.c.f.p.s.v(this, android.R.attr.textColorPrimary)};

            int[] tintColors = new int[]{
                    Color.GRAY,
                    j.c.a.c.f.p.s.v(this, pl.fenlalia.gjd_zwd.R.attr.colorAccent)
            };

            ColorStateList textColorList = new ColorStateList(states, textColors);
            ColorStateList tintList = new ColorStateList(states, tintColors);
            navigationView.setItemTextColor(textColorList);
            navigationView.setItemIconTintList(tintList);

            // The stored my-location flag survives only if it was already enabled and fine
            // location is still granted. Revoking the permission turns the setting off at startup.
            AppPrefs.setBoolean("pl.fenlalia.gjd.SETTINGS_MY_LOCALIZATION", AppPrefs.isMyLocalizationEnabled()
                    && ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED);

            slidingPanel.setFadeOnClickListener(v -> slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));

            bottomPanelView.setOnClickListener(v -> slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED));

            // set initial states of switches and prefs listener
            myLocalizationSwitch.setChecked(AppPrefs.isMyLocalizationEnabled());
            zonesSwitch.setChecked(AppPrefs.areZonesVisible());
            accuracyCircleSwitch.setChecked(AppPrefs.isAccuracyCircleVisible());

            // Listeners are attached only after the initial setChecked calls, so setting the
            // starting state does not fire them and write the preferences back.
            myLocalizationSwitch.setOnCheckedChangeListener(MainMapActivity::onMyLocalizationChecked);
            zonesSwitch.setOnCheckedChangeListener(MainMapActivity::onPlacesVisibleChecked);
            accuracyCircleSwitch.setOnCheckedChangeListener(MainMapActivity::onAccuracyCircleChecked);
            mapTypeDefaultButton.setOnCheckedChangeListener(MainMapActivity::onNormalMapChecked);
            mapTypeSatelliteButton.setOnCheckedChangeListener(MainMapActivity::onSatelliteMapChecked);

            preferenceChangeListener = (sharedPreferences, key) -> onSettingChanged(myLocalizationSwitch, sharedPreferences, key);

            gameButton.setOnClickListener(this::openGame);
            gameButton.setVisibility(View.VISIBLE);

            ChildMarkerInfo.sharedTexts = getConfigObject("localizationDescriptionTextOverrides", ChildMarkerInfo.MarkerTexts.class);

            if (getToolbar() != null) {
                getToolbar().setBackgroundColor(getResources().getColor(pl.fenlalia.gjd_zwd.R.color.transparent));
            }

            operatorLogoView.setVisibility(View.VISIBLE);

            final String operatorUrl;
            // This maps the current operator by enum ordinal, so reordering that enum changes
            // which logo and link appear. Ordinals 3 and 4 share one logo and link. Any other
            // value hides the logo and leaves operatorUrl null.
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

            operatorLogoView.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(operatorUrl)), 1));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops items from doubling when the menu is rebuilt. run_mode is removed
        // after inflation so it never shows on this screen.
        menu.clear();
        getMenuInflater().inflate(pl.fenlalia.gjd_zwd.R.menu.main_map, menu);
        menu.removeItem(pl.fenlalia.gjd_zwd.R.id.run_mode);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // After the base class is torn down, the map is released, both handlers are emptied so no
        // delayed callback touches destroyed views, and the cached icons are freed.
        super.onDestroy();
        mapController.onDestroy();
        iconCache.clear();
        delayHandler.removeCallbacksAndMessages(null);
        delayedHandler.removeCallbacksAndMessages(null);
        resetMapState();
        j.c.a.c.f.p.s.b();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The map view gets the low-memory signal too, as its lifecycle forwarding requires.
        mapController.onLowMemory();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        intent.toString();
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // handleAction gets the first chance, and the base class is asked only if it declines. An
        // item neither handles shows a toast and reports false.
        if (handleAction(item.getItemId()) || super.onOptionsItemSelected(item)) {
            return true;
        }

        Toast.makeText(this, getString(pl.fenlalia.gjd_zwd.R.string.global_actionUnavailable), Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map is paused, and the application flag is cleared so other code sees the map as
        // hidden.
        mapController.onPause();
        GJDApplication.instance.mainMapVisible = false;
        GJDApplication.instance.stopTimer();
        // The flag keeps the six unregister calls from running twice or before registration. It
        // has to be true only while all six receivers are registered.
        if (receiversRegistered) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localizationReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(redrawReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(agreementReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(emptyReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(liveTrackingReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(forceReloadReceiver);
            receiversRegistered = false;
        }

        // The id is stored before clearSelection runs, because clearing drops selectedItem.
        if (selectedItem != null) {
            lastTrackerId = selectedItem.getId();
            clearSelection();
        }

        // Posted callbacks are dropped on pause so none runs against a hidden screen. onDestroy
        // clears both handlers again.
        delayedHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
    }

    public class ActionButtonsHolder {
        public View divider;
        public View divider2;

        public TextView titleTextView;
        public TextView subtitleTextView;
        public ImageView iconImage;
        public TextView batteryView;
        public TextView accuracyView;
        public TextView actionText;
        public TextView distanceText;
        public TextView ageText;
        public TextView batteryText;
        public TextView accuracyText;
        public ProgressBar progressBar;
    }

    public class ForceReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog cannot be cancelled, so pressing OK is the only way out, and it always
            // triggers a refresh.
            GJDApplication.instance.closeApp();
            PackageViewUtilsKt.showDialog(MainMapActivity.this, null,
                    getString(pl.fenlalia.gjd_zwd.R.string.activty_mainMap_forceLocalizablesReload_message), false, true,
                    getString(pl.fenlalia.gjd_zwd.R.string.ok), (dialog, which) -> onRefreshRequested(MainMapActivity.this)).setCancelable(false);
        }
    }

    public class EmptyReceiver extends BroadcastReceiver {
        // do nothing
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is absent when the intent lacks it; in that case null is passed on to
            // handleLocationUpdate.
            LocationRequest lur = (LocationRequest) intent.getSerializableExtra("pl.fenlalia.gjd.LOCATION");
            handleLocationUpdate(MainMapActivity.this, lur);
        }
    }

    /**
     * Holds the views of one row in the horizontal children list.
     */
    public class ChildViewHolder extends BadgeImageItemAnimator.BaseViewHolder {
        public TextView nameText;
        public ImageView messageImage;
        public ImageView favouriteImage;
        public View avatarProgress;
        public ImageView avatarImage;
        public View avatarBorder;

        public ChildViewHolder(View view) {
            super(view);

            this.avatarImage = view.findViewById(pl.fenlalia.gjd_zwd.R.id.child_item_main_map_avatar_image_view);

            this.nameText = view.findViewById(pl.fenlalia.gjd_zwd.R.id.child_item_main_map_name_text_view);
            this.messageImage = view.findViewById(pl.fenlalia.gjd_zwd.R.id.child_item_main_map_msg_image_view);
            this.favouriteImage = view.findViewById(pl.fenlalia.gjd_zwd.R.id.child_item_main_map_location_favourite_image_view);
            this.avatarProgress = view.findViewById(pl.fenlalia.gjd_zwd.R.id.child_item_main_map_avatar_progress);
            this.avatarBorder = view.findViewById(pl.fenlalia.gjd_zwd.R.id.child_item_main_map_avatar_border);
        }
    }
}
