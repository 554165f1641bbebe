/*
 * Shows one tracked person's location history for a chosen time window, both as map markers and as
 * a list. The map has to be ready first: onPostCreate initialises it, and onMapReady wires the map
 * listeners and padding, then calls loadHistory. loadHistory sends a TrackerHistoryRequest for
 * rangeStartMillis..rangeEndMillis. InternalResultCallback.onSuccess stores the points as history,
 * sizes the seek bar to the seconds between the first and last point, writes each point's offset
 * into its priority field, draws tick marks, and rebuilds markers through updateMapBounds. The
 * seek bar progress then acts as a shared clock: moveCamera shows only markers at or before it,
 * drawPolyline draws only those points, and selectPoint moves the bar. Playback ticks on a
 * one-thread executor every two seconds and hands each step to the UI thread.
 */
package pl.fenlalia.gjd.activity;

import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Callback;

import app.ui.handlers.HistoryInfoWindowAdapter;
import app.ui.handlers.HistoryClearListener;
import app.ui.handlers.HistoryReportSuccessListener;
import app.ui.adapter.HistoryAdapter;
import app.model.LocationBatch;
import app.model.LocationPoint;
import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.ui.map.GoogleMapWrapper;
import app.ui.map.MapReadyListener;
import app.ui.map.CameraUpdateWrapper;
import app.ui.map.CircleWrapper;
import app.ui.map.PolylineWrapper;
import app.ui.map.PolylineOptionsBuilder;
import app.request.TrackerHistoryRequest;
import app.request.SendingReportRequest;
import app.data.event.ItemListResponse;
import app.analytics.AnalyticsHelper;
import app.analytics.ImageCache;
import app.map.marker.AccuracyCircle;
import app.maps.model.GeoPoint;
import app.maps.model.BoundsBuilder;
import app.maps.model.MarkerWrapper;
import app.maps.model.MarkerOptionsBuilder;
import app.util.HolderTypes;

import common.internal.NotificationHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.dialog.PackageViewUtilsKt;

import pl.fenlalia.androidutils.view.RecyclerViewWithEmptyView;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.InContextOfSelectedLocalizableActivity;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.enums.AlertType;
import pl.fenlalia.gjd_zwd.R;

public class HistoryActivity extends InContextOfSelectedLocalizableActivity implements GoogleMapWrapper.MapReadyCallback {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000. Used to shift the window by a day and to decide between
     * one-day and range display in onSuccess.
     */
    public static final Long ONE_DAY_MILLIS = 86400000L;
    /**
     * A single worker thread keeps playback ticks from overlapping. Each tick only posts work
     * through runOnUiThread. onDestroy shuts the executor down.
     */
    public final ScheduledThreadPoolExecutor playbackExecutor = new ScheduledThreadPoolExecutor(1);
    /**
     * Lets a marker click find its point again. addMarker adds entries; updateMapBounds and
     * onDestroy clear them.
     */
    public Map<MarkerWrapper, LocationPoint> markerPoints = new HashMap<>();
    public RecyclerViewWithEmptyView historyRecyclerView;
    public View emptyTextView;
    public HistoryAdapter historyAdapter;
    public View seekBarLayout;
    public SeekBar seekBar;
    public GoogleMapWrapper mapController = new GoogleMapWrapper();
    public View mapViewLayout;
    public View historyListLayout;
    /**
     * The highlighted point, or null. selectPoint assigns it as its last step, so it still holds
     * the previous selection while that method runs.
     */
    public LocationPoint selectedPoint;
    public ImageButton playButton;
    public ImageButton polylinesButton;
    /**
     * Whether the path line should be drawn. togglePolyline flips it; updatePolyline and
     * updateMapBounds redraw only while it is true.
     */
    public boolean polylineVisible;
    /**
     * Handle of the repeating playback job. It is null whenever playback is stopped.
     */
    public ScheduledFuture playbackTask;
    public TextView dateTextView;
    public TextView timeRangeTextView;
    public TextView descriptionTextView;
    public TextView accuracyDescriptionTextView;
    /**
     * Removed on every selection change and dropped in onDestroy.
     */
    public CircleWrapper pathOverlay;
    public View oneDayLayout;
    public View datesRangeLayout;
    public View nextDayButton;
    public View filterOptionsLayout;
    public TextView todayTextView;
    public TextView rangeToTextView;
    public ViewGroup timeMarkersLayout;
    public TextView seekStartDateTextView;
    public TextView seekEndDateTextView;
    public PolylineWrapper polyline;
    public MenuItem showListMenuItem;
    public MenuItem showMapMenuItem;
    public MenuItem sendReportMenuItem;
    /**
     * loadedStartMillis and loadedEndMillis hold the window of the last successful response, while
     * the range fields hold the requested one. The day buttons and the report shift from the
     * loaded window, so a request that never succeeds leaves the base unchanged.
     */
    public long loadedEndMillis;
    public TextView rangeFromTextView;
    public View localizationDetailsLayout;
    public boolean playing;
    public View eventLayout;
    public TextView eventTypeTextView;
    public Button eventDetailsButton;
    public ValueAnimator seekAnimator;
    /**
     * True while the user's finger is on the seek bar. selectPoint skips its progress animation
     * then, so the animation does not fight the drag.
     */
    public boolean seekBarTracking;
    public String reportEmail;
    public long rangeEndMillis;
    public long loadedStartMillis;
    public long rangeStartMillis;
    /**
     * Local midnight of the day onCreate ran. todayEndMillis is 23:59:59.999 of that same day.
     */
    public long todayStartMillis;
    public Long todayEndMillis;
    /**
     * Latest response wrapped as a batch. It is null until the first success, and most handlers
     * below dereference it directly.
     */
    public LocationBatch history;
    /**
     * Cleared at the start of onCreate; nothing reads it.
     */
    public boolean isRestoring;

    /**
     * The second argument is ignored; this always clears the selection.
     */
    public static void clearSelection(HistoryActivity historyActivity, LocationPoint selectedPoint) {
        historyActivity.selectPoint(null);
    }

    /**
     * Steps backwards and wraps around. indexOf gives -1 when nothing is selected, so both -1 and
     * 0 pick the last item; with 5 items, index 0 goes to item 4 and index 3 goes to item 2.
     */
    public void showPreviousPoint(View view) {
        final LocationBatch history = this.history;
        int index = history.items.indexOf(selectedPoint);
        LocationPoint locationPoint;
        if (index <= 0) {
            locationPoint = history.items.get(history.items.size() - 1);
        } else {
            locationPoint = history.items.get(index - 1);
        }
        selectPoint(locationPoint);

    }

    /**
     * Steps forwards and wraps around. With 5 items, index 4 goes back to 0; an unselected state
     * (index -1) becomes 0, the first item.
     */
    public void showNextPoint(View view) {
        final LocationBatch history = this.history;
        int index = history.items.indexOf(selectedPoint);
        LocationPoint locationPoint;
        if (index == history.items.size() - 1) {
            locationPoint = history.items.get(0);
        } else {
            locationPoint = history.items.get(index + 1);
        }
        selectPoint(locationPoint);
    }

    /**
     * Showing draws up to the current seek position, because drawPolyline(null) reads the
     * progress. Hiding removes the line. The icon tracks the new state.
     */
    public void togglePolyline(View view) {
        if (!polylineVisible) {
            AnalyticsHelper.logEvent("NewHistoryActivity", "button_press", "show_polyline");
            polylineVisible = true;
            drawPolyline(null);
            polylinesButton.setImageResource(R.drawable.ic_map_lines);
        } else {
            AnalyticsHelper.logEvent("NewHistoryActivity", "button_press", "hide_polyline");
            polylineVisible = false;
            if (polyline != null) {
                polyline.remove();
            }
            polylinesButton.setImageResource(R.drawable.ic_map_points);
        }
    }

    public void togglePlayback(View view) {
        AnalyticsHelper.logEvent("NewHistoryActivity", "button_press", "play");
        if (playing) {
            stopPlayback();
        } else {
            // When the bar sits at its end, playback rewinds to offset 0 and selects the first
            // point before starting again.
            if (seekBar.getProgress() == seekBar.getMax()) {
                seekBar.setProgress(0);
                seekToProgress(0);
                updatePolyline(0);
                LocationPoint firstPoint = history.items.get(0);
                selectPoint(firstPoint);
            }

            // Progress is in seconds since the first point, the same unit as each point's
            // priority.
            int startTime = seekBar.getProgress();
            LocationBatch history = this.history;

            // Collects the points at or after the current position, in history order. For example,
            // at progress 120 with offsets 0, 60, 120 and 300, it plays 120 and 300.
            List<LocationPoint> itemsToPlay = null;
            if (history.items != null && !history.items.isEmpty()) {
                itemsToPlay = new ArrayList<>();
                for (LocationPoint point : history.items) {
                    if (point.priority >= startTime) {
                        itemsToPlay.add(point);
                    }
                }
            }


            // The iterator is shared between the two threads: hasNext runs on the executor thread,
            // while next runs inside the UI-thread runnable.
            final Iterator<LocationPoint> it = itemsToPlay.iterator();
            // Fires immediately and then every 2000 ms. The 2000 ms seek animation below matches
            // this interval, so the bar glides to each point as the next tick arrives.
            playbackTask = playbackExecutor.scheduleAtFixedRate(() -> {
                if (it.hasNext()) {
                    runOnUiThread(() -> {
                        LocationPoint locationPoint = it.next();
                        // Redraws the outgoing selection as a plain marker before moving on.
                        if (selectedPoint != null) {
                            addMarker(selectedPoint, false);
                        }
                        seekToProgress(locationPoint.getPriority());
                        updatePolyline(locationPoint.getPriority());
                        // Only points that received a marker, that is, points with coordinates,
                        // are selected. Others only move the camera and the bar.
                        if (locationPoint.getMarker() != null) {
                            selectPoint(locationPoint);
                        }
                        animateSeekTo(locationPoint, 2000);
                    });
                } else {
                    // Once the points run out, the task cancels itself through stopPlayback on the
                    // UI thread.
                    runOnUiThread(() -> stopPlayback());
                }
            }, 0L, 2000L, TimeUnit.MILLISECONDS);
            playButton.setImageResource(R.drawable.ic_pause);
            playing = true;
        }
    }

    /**
     * Opens the details screen for an event point with request code 1; the result comes back
     * through onActivityResult.
     */
    public void openEventDetails(LocationPoint selectedPoint, View view) {
        Intent intent = new Intent(HistoryActivity.this, HistoryItemDetailsActivity.class);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", selectedChild.getId());
        intent.putExtra("pl.fenlalia.gjd.EVENT_NOTIFICATION_REG_ID", selectedPoint.alertLimit);
        startActivityForResult(intent, 1);
    }

    /**
     * Rebuilds the path so it ends at the given offset. It does nothing while the path is hidden
     * or was never drawn.
     */
    public final void updatePolyline(int priority1) {
        if (polylineVisible && polyline != null) {
            polyline.remove();
            drawPolyline(priority1);
        }
    }

    /**
     * Stops playback and closes the filter panel before sending the request. The loaded window and
     * history only change later, when the callback's onSuccess runs.
     */
    public final void loadHistory() {
        stopPlayback();
        toggleFilterOptions(false);
        HistoryActivity.InternalResultCallback resultCallback = new HistoryActivity.InternalResultCallback();
        TrackerHistoryRequest request = new TrackerHistoryRequest(this.selectedChild, rangeStartMillis, rangeEndMillis);
        executeRequest(request, resultCallback, true);
    }

    public final void selectPoint(LocationPoint selectedPoint) {
        // The previous point is redrawn unselected before the new one is drawn selected. With a
        // null argument, only this step, the overlay removal and clearing the selection happen.
        if (this.selectedPoint != null && this.selectedPoint.marker != null) {
            this.selectedPoint.marker.hideInfoWindow();
            addMarker(this.selectedPoint, false);
        }
        if (pathOverlay != null) {
            pathOverlay.remove();
        }
        if (selectedPoint != null) {
            // Selecting a point always switches to the map, even when called from a list tap.
            showMapView();
            int priority = selectedPoint.priority;
            // Refits the camera to all points up to this one and hides the markers that come
            // later.
            seekToProgress(priority);
            updatePolyline(priority);
            if (selectedPoint.marker != null) {
                addMarker(selectedPoint, true);
                selectedPoint.marker.showInfoWindow();
            }
            if (!seekBarTracking) {
                // Animates the bar from its current value to the point's offset over 500 ms. The
                // animator's setProgress calls arrive with fromUser false, so they do not re-enter
                // the selection logic.
                ValueAnimator animator = ValueAnimator.ofInt(seekBar.getProgress(), priority);
                animator.setDuration(500);
                animator.addUpdateListener(valueAnimator -> {
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    seekBar.setProgress(value);
                });
                animator.start();
            }

            AlertType selectedEventType = selectedPoint.alertType;
            if (selectedEventType != null) {
                eventTypeTextView.setText(selectedEventType.getReadableTextStringResId());
                eventTypeTextView.setCompoundDrawablesWithIntrinsicBounds(selectedPoint.alertType.getNotificationIconResId(), 0, 0, 0);
                // Only OK, SOS and NEED events get a details button. Other alert types show the
                // banner without it.
                if (AlertType.OK.equals(selectedPoint.alertType)
                        || AlertType.SOS.equals(selectedPoint.alertType)
                        || AlertType.NEED.equals(selectedPoint.alertType)) {
                    // The listener captures this particular point, so a later selection installs
                    // its own listener.
                    eventDetailsButton.setOnClickListener(v -> openEventDetails(selectedPoint, v));
                    eventDetailsButton.setVisibility(View.VISIBLE);
                } else {
                    eventDetailsButton.setVisibility(View.GONE);
                }
                eventLayout.setBackgroundColor(getResources().getColor(selectedPoint.alertType.getColorResId()));
                eventLayout.setVisibility(View.VISIBLE);
            } else {
                eventLayout.setVisibility(View.GONE);
            }
        }
        this.selectedPoint = selectedPoint;
    }

    /**
     * Tints the background with the theme's primary colour. A disabled button is drawn at alpha 30
     * of 255, roughly 12 percent, instead of fully opaque.
     */
    public final void setButtonEnabled(View button, boolean value) {
        int primaryColor = NotificationHelper.resolveThemeColor(HistoryActivity.this, R.attr.colorPrimary);
        button.getBackground().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        int alpha;
        if (value) {
            alpha = 255;
        } else {
            alpha = 30;
        }
        button.getBackground().setAlpha(alpha);
        button.setEnabled(value);
    }

    public final void showMapView() {
        if (showListMenuItem != null) {
            showListMenuItem.setVisible(true);
        }
        if (showMapMenuItem != null) {
            showMapMenuItem.setVisible(false);
        }
        historyListLayout.setVisibility(View.GONE);
        mapViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The branch looks at the panel's visibility before the change, not at the argument. A hidden
     * panel hides the empty text; an open panel brings the empty text back when a loaded history
     * has no items.
     */
    public final void toggleFilterOptions(boolean open) {
        if (filterOptionsLayout.getVisibility() == View.GONE) {
            emptyTextView.setVisibility(View.GONE);
        } else {
            if (history != null && (history.items == null || history.items.isEmpty())) {
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
        filterOptionsLayout.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    /**
     * The animator is stored in a field. The point's offset is returned so callers can reuse it.
     */
    public final int animateSeekTo(LocationPoint point, int milis) {
        seekAnimator = ValueAnimator.ofInt(seekBar.getProgress(), point.priority);
        seekAnimator.setDuration(milis);
        seekAnimator.addUpdateListener(valueAnimator -> {
            int value = (Integer) valueAnimator.getAnimatedValue();
            seekBar.setProgress(value);
        });
        seekAnimator.start();
        return point.priority;
    }

    /**
     * With no running task, this only resets the icon and the flag. cancel(true) may interrupt a
     * tick that is running.
     */
    public final void stopPlayback() {
        playButton.setImageResource(R.drawable.ic_play);
        playing = false;
        if (playbackTask != null) {
            playbackTask.cancel(true);
            playbackTask = null;
        }
    }

    @Override
    public void onMapReady() {
        // Map configuration and the first load run on the UI thread. Loading waits until here so
        // that updateMapBounds has a map to draw on.
        runOnUiThread(() -> {
            mapController.getUiSettings().setMapToolbarEnabled(false);
            mapController.setOnMapLoadedListener(new HistoryInfoWindowAdapter(HistoryActivity.this));
            mapController.setOnInfoWindowClickListener(MarkerWrapper::hideInfoWindow);
            mapController.setOnMapClickListener(new HistoryClearListener(this));
            // Returning true for known markers consumes the click, so selectPoint alone decides
            // which info window appears.
            mapController.setOnMarkerClickListener(marker -> {
                LocationPoint point = markerPoints.get(marker);
                if (point != null) {
                    selectPoint(point);
                    return true;
                }
                return false;
            });
            // Padding keeps fitted points out from under the overlays. There is 10 dp all round
            // plus 30 dp on each side; the top adds the date bar's height and the bottom adds the
            // seek bar and details heights. At 3× density, for example, the sides get 30 + 90 =
            // 120 px.
            int padding = (int) PackageViewUtilsKt.dpToPx(this, 10);
            int paddingHorizontal = padding + (int) PackageViewUtilsKt.dpToPx(this, 30);
            int paddingTop = padding + findViewById(R.id.activity_history_date_selection_layout).getHeight();
            int paddingBottom = padding + seekBarLayout.getHeight() + localizationDetailsLayout.getMeasuredHeight();
            mapController.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);

            // If a history already exists, its markers are rebuilt before the fresh request
            // replaces it.
            if (history != null) {
                updateMapBounds();
            }
            loadHistory();
        });
    }

    /**
     * Clears the map and the marker lookup, then numbers the located points 1..n in alertId and
     * draws a marker for each. If any were drawn, it fits the camera to the whole range and
     * selects the last point once the camera settles.
     */
    public final void updateMapBounds() {
        mapController.clear();
        markerPoints.clear();
        LatLngBounds bounds = null;
        // Starts at 1, so it ends at the marker count plus one. Three located points get alertIds
        // 1, 2 and 3 and leave it at 4; the check below, itemsCount > 1, means at least one point
        // had coordinates.
        int itemsCount = 1;
        // All markers were just cleared, so the old selection no longer has a marker on the map.
        selectedPoint = null;

        if (history.items != null) {
            for (LocationPoint point : history.items) {
                if (point.toLatLng() != null) {

                    point.alertId = itemsCount++;
                    addMarker(point, false);

                    GeoPoint newPoint = point.toLatLng();
                    if (bounds == null) {
                        bounds = new LatLngBounds(newPoint.toLatLng(), newPoint.toLatLng());
                    } else {
                        // grow the bounds to include the point, going the shorter way around the antimeridian
                        LatLng latLng = newPoint.toLatLng();
                        bounds = bounds.including(latLng);
                    }
                }
            }

            if (itemsCount > 1) {
                // Passing the bar's maximum, the last point's offset, includes every point in the
                // camera fit.
                moveCamera(seekBar.getMax(), new MapReadyListener() {
                    public void onReady() {
                        // Runs whether the camera move finishes or is cancelled. It selects the
                        // last point only while the map view is showing, which keeps a list view
                        // from being switched to the map.
                        if (!history.items.isEmpty() && mapViewLayout.getVisibility() == View.VISIBLE) {
                            LocationPoint lastPoint = history.items.get(history.items.size() - 1);
                            selectPoint(lastPoint);
                            seekBar.setProgress(seekBar.getMax());
                            seekBarLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        onReady();
                    }

                    @Override
                    public void onCancel() {
                        onReady();
                    }
                });

                // Redraws the whole path when it is enabled, because clear() removed it.
                if (polylineVisible) {
                    LocationPoint lastPoint = history.items.get(history.items.size() - 1);
                    drawPolyline(lastPoint.priority);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code -10017 is swallowed. -30 is passed on as this activity's own result with the
        // same data. Every other code goes to the superclass.
        if (resultCode != -10017) {
            if (resultCode == -30) {
                setResult(-30, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isRestoring = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        if (getSupportActionBar() != null) {
            // Appends the selected person's name to the existing action bar title.
            getSupportActionBar().setTitle(getSupportActionBar().getTitle() + ": " + selectedChild.getName());
        }

        historyRecyclerView = findViewById(R.id.activity_history_history_recycler_view);
        mapViewLayout = findViewById(R.id.activity_history_map_view_layout);
        oneDayLayout = findViewById(R.id.activity_history_one_day_layout);
        datesRangeLayout = findViewById(R.id.activity_history_dates_range_layout);
        filterOptionsLayout = findViewById(R.id.activity_history_history_filter_options_layout);
        todayTextView = findViewById(R.id.activity_history_today_text_view);
        rangeFromTextView = findViewById(R.id.activity_history_history_dates_range_from_text_view);
        rangeToTextView = findViewById(R.id.activity_history_history_dates_range_to_text_view);
        seekBarLayout = findViewById(R.id.activity_history_seekbar_layout);
        seekStartDateTextView = findViewById(R.id.activity_history_seek_start_date_text_view);
        seekEndDateTextView = findViewById(R.id.activity_history_seek_end_date_text_view);
        emptyTextView = findViewById(R.id.activity_history_empty_text_view);
        historyListLayout = findViewById(R.id.activity_history_history_list_view_layout);
        playButton = findViewById(R.id.activity_history_play_and_stop_button);
        seekBar = findViewById(R.id.activity_history_seek_bar);
        timeMarkersLayout = findViewById(R.id.activity_history_time_markers_layout);
        polylinesButton = findViewById(R.id.activity_history_draw_polylines_button);
        localizationDetailsLayout = findViewById(R.id.activity_history_localization_details_layout);
        timeRangeTextView = findViewById(R.id.activity_history_time_range_text_view);
        dateTextView = findViewById(R.id.activity_history_date_text_view);
        descriptionTextView = findViewById(R.id.activity_history_description_text_view);
        accuracyDescriptionTextView = findViewById(R.id.activity_history_accuracy_description_text_view);
        eventLayout = findViewById(R.id.activity_history_event_layout);
        eventTypeTextView = findViewById(R.id.activity_history_event_type_text_view);
        eventDetailsButton = findViewById(R.id.activity_history_event_details_button);
        nextDayButton = findViewById(R.id.activity_history_next_day_button);
        View previousDayButton = findViewById(R.id.activity_history_previous_day_button);
        ImageView avatarImageView = findViewById(R.id.activity_history_child_avatar_image_view);

        View todayOptionsTextView = findViewById(R.id.activity_history_history_filter_options_today_layout);
        View selectedDayOptions = findViewById(R.id.activity_history_history_filter_options_selected_day_text_view);
        View selectedRangeOptions = findViewById(R.id.activity_history_history_filter_options_selected_range_text_view);

        View datesRangeButton = findViewById(R.id.activity_history_history_dates_range_button);

        TextView todayDateTextView = findViewById(R.id.activity_history_history_filter_options_today_date_text_view);

        View previousLocation = findViewById(R.id.activity_history_prev_location_image_view);
        View nextLocation = findViewById(R.id.activity_history_next_location_image_view);

        findViewById(R.id.huawei_map_view);
        // MapView needs lifecycle events forwarded; onCreate must receive the saved state for the
        // map to restore its camera.
        mapController.mapView = findViewById(R.id.google_map_view);
        MapView mapView = mapController.mapView;
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }

        // Tapping either header opens the filter panel when it is closed and closes it when it is
        // open.
        oneDayLayout.setOnClickListener(v -> toggleFilterOptions(filterOptionsLayout.getVisibility() == View.GONE));

        datesRangeLayout.setOnClickListener(v -> toggleFilterOptions(filterOptionsLayout.getVisibility() == View.GONE));

        int primaryColor = NotificationHelper.resolveThemeColor(this, R.attr.colorPrimary);
        // mutate() gives each button its own drawable state, so the tint does not spread to other
        // views that share the same background resource.
        nextDayButton.getBackground().mutate().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        previousDayButton.getBackground().mutate().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        todayOptionsTextView.setOnClickListener(v -> {
            AnalyticsHelper.logEvent("NewHistoryActivity", "button_press", "today");
            // Restores the window computed in onCreate, from midnight to 23:59:59.999 of today.
            rangeStartMillis = todayStartMillis;
            rangeEndMillis = todayEndMillis;
            loadHistory();
        });
        selectedDayOptions.setOnClickListener(v -> {
            AnalyticsHelper.logEvent("NewHistoryActivity", "button_press", "selected_dates");
            // The picker opens on today and cannot go later. The callback receives local midnight
            // of the chosen date.
            showDatePicker(getString(R.string.activity_history_selectDate_message),
                    System.currentTimeMillis(),
                    null,
                    calendar -> {
                        rangeStartMillis = calendar.getTimeInMillis();
                        // A start after today's midnight is rejected with a toast. Otherwise the
                        // end becomes 23:59:59.999 of the chosen day, giving a one-day window.
                        if (rangeStartMillis <= todayStartMillis) {
                            calendar.set(Calendar.HOUR_OF_DAY, 23);
                            calendar.set(Calendar.MINUTE, 59);
                            calendar.set(Calendar.SECOND, 59);
                            calendar.set(Calendar.MILLISECOND, 999);
                            rangeEndMillis = calendar.getTimeInMillis();
                            loadHistory();
                        } else {
                            Toast.makeText(this, R.string.history_date_from_future_toast_msg, Toast.LENGTH_SHORT).show();
                        }
                    });
        });

        selectedRangeOptions.setOnClickListener(v -> {
            AnalyticsHelper.logEvent("NewHistoryActivity", "button_press", "range");

            // Yesterday's midnight through today's end, a span of about 48 hours. onSuccess
            // therefore shows it in range mode.
            rangeStartMillis = todayStartMillis - ONE_DAY_MILLIS;
            rangeEndMillis = todayEndMillis;

            loadHistory();
        });

        nextDayButton.setOnClickListener(v -> {
            AnalyticsHelper.logEvent("NewHistoryActivity", "button_press", "next_day");
            // Shifts the last loaded window forward by one day. For example, a loaded window of
            // yesterday 00:00 to 23:59:59.999 becomes today's window.
            rangeStartMillis = loadedStartMillis + ONE_DAY_MILLIS;
            rangeEndMillis = loadedEndMillis + ONE_DAY_MILLIS;
            loadHistory();
        });

        previousDayButton.setOnClickListener(v -> {
            AnalyticsHelper.logEvent("NewHistoryActivity", "button_press", "prev_day");
            rangeStartMillis = loadedStartMillis - ONE_DAY_MILLIS;
            rangeEndMillis = loadedEndMillis - ONE_DAY_MILLIS;
            loadHistory();
        });

        // Two pickers in a row. The end picker's minimum date is the chosen start, and its result
        // is moved to the end of its day.
        datesRangeButton.setOnClickListener(v -> showDatePicker(getString(R.string.activity_history_selectStartDate),
                System.currentTimeMillis(),
                null,
                calendar -> {
                    long dateFrom = calendar.getTimeInMillis();
                    showDatePicker(getString(R.string.activity_history_selectEndDate),
                            System.currentTimeMillis(),
                            dateFrom,
                            calendar1 -> {
                                calendar1.set(Calendar.HOUR_OF_DAY, 23);
                                calendar1.set(Calendar.MINUTE, 59);
                                calendar1.set(Calendar.SECOND, 59);
                                calendar1.set(Calendar.MILLISECOND, 999);
                                long dateTo = calendar1.getTimeInMillis();

                                // min and max guarantee start ≤ end whatever the pickers returned.
                                rangeStartMillis = Math.min(dateFrom, dateTo);
                                rangeEndMillis = Math.max(dateFrom, dateTo);

                                loadHistory();
                            });
                }));

        todayDateTextView.setText(PackageViewUtilsKt.formatDate(System.currentTimeMillis(), "EEEE, dd MMMM yyyy"));

        previousLocation.setOnClickListener(this::showPreviousPoint);

        nextLocation.setOnClickListener(this::showNextPoint);

        polylinesButton.setVisibility(View.GONE);

        // Builds today's bounds in the default time zone. The same calendar is reused: midnight
        // first, then 23:59:59.999.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        todayStartMillis = calendar.getTimeInMillis();
        rangeStartMillis = calendar.getTimeInMillis();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        todayEndMillis = calendar.getTimeInMillis();
        rangeEndMillis = calendar.getTimeInMillis();

        todayTextView.setText(getString(R.string.history_label_today));
        // Today is loaded first, so there is no later day to move to yet.
        setButtonEnabled(nextDayButton, false);

        polylinesButton.setOnClickListener(this::togglePolyline);

        playButton.setOnClickListener(this::togglePlayback);
        seekBarTracking = false;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private final int max = seekBar.getMax();

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                int position = seekBar.getProgress();
                seekBarTracking = true;

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user select points; progress set by animators arrives with
                // fromUser false.
                if (fromUser) {
                    AnalyticsHelper.logEvent("NewHistoryActivity", "seekBar", "value_changed");

                    int newProgress = seekBar.getProgress();
                    LocationBatch history = HistoryActivity.this.history;
                    LocationPoint pointToSelect = null;
                    if (history.items != null && !history.items.isEmpty()) {
                        // Picks the latest point at or before the thumb, the smallest non-negative
                        // difference. For offsets 0, 40 and 90 at progress 60, the differences are
                        // 60, 20 and -30, so 40 wins. An exact match stops the loop.
                        long timeDistance = Long.MAX_VALUE;
                        for (LocationPoint point : history.items) {
                            long newDistance = newProgress - point.priority;
                            if (newDistance >= 0 && newDistance < timeDistance) {
                                pointToSelect = point;
                                if (newDistance == 0) {
                                    break;
                                } else {
                                    timeDistance = newDistance;
                                }
                            }
                        }
                    }
                    // Skips redundant selections while the thumb moves within one point's
                    // interval.
                    if (pointToSelect != selectedPoint) {
                        selectPoint(pointToSelect);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the bar snaps to the nearest point in either direction. At progress
                // 70 with offsets 40 and 90, the distances are 30 and 20, so 90 is chosen.
                seekBarTracking = false;

                int newProgress = seekBar.getProgress();
                LocationBatch history = HistoryActivity.this.history;
                LocationPoint pointToSelect = null;
                if (history.items != null && !history.items.isEmpty()) {
                    long timeDistance = Long.MAX_VALUE;
                    for (LocationPoint point : history.items) {
                        long newDistance = Math.abs(newProgress - point.priority);
                        if (newDistance < timeDistance) {
                            pointToSelect = point;
                            if (newDistance == 0) {
                                break;
                            } else {
                                timeDistance = newDistance;
                            }
                        }
                    }
                }
                // Tracking is now false, so selectPoint animates the bar onto the chosen point's
                // exact offset.
                selectPoint(pointToSelect);
            }
        });

        historyRecyclerView.setItemAnimator(new HolderTypes<>(true));

        // After the avatar loads, it fades in from transparent over 700 ms. On error the view is
        // left as it is.
        final Callback imageLoadingCallback = new Callback() {
            @Override
            public void onSuccess() {
                Drawable currentImageDrawable = avatarImageView.getDrawable();
                Drawable[] layers = new Drawable[2];
                layers[0] = new ColorDrawable(Color.TRANSPARENT);
                layers[1] = currentImageDrawable;
                TransitionDrawable crossfader = new TransitionDrawable(layers);
                avatarImageView.setImageDrawable(crossfader);
                crossfader.startTransition(700);
            }

            @Override
            public void onError(Exception e) {
            }
        };

        ImageCache.getInstance().loadChildImage(selectedChild, avatarImageView, imageLoadingCallback);

        AnalyticsHelper.logEvent("NewHistoryActivity", "show_history", null);

        // The screen starts on the map rather than the list.
        showMapView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history, menu);
        showListMenuItem = menu.findItem(R.id.showList);
        showMapMenuItem = menu.findItem(R.id.showMap);
        sendReportMenuItem = menu.findItem(R.id.sendReport);
        showListMenuItem.setVisible(true);
        showMapMenuItem.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        // Stops playback and shuts the executor down so no pending tick posts work to a destroyed
        // activity, then releases the map.
        stopPlayback();
        playbackExecutor.shutdownNow();
        selectedPoint = null;
        pathOverlay = null;
        polyline = null;
        markerPoints.clear();
        mapController.clear();
        mapController.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapController.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sendReport:
                AnalyticsHelper.logEvent("NewHistoryActivity", "option_selected", "send_report");
                LayoutInflater inflater = getLayoutInflater();
                final EditText emailEditText;
                EditText subjectEditText;
                final View content = inflater.inflate(R.layout.dialog_send_report, null, false);
                emailEditText = content.findViewById(R.id.dialog_send_report_email_text_view);
                subjectEditText = content.findViewById(R.id.dialog_send_report_subject_text_view);
                String savedEmail = GJDApplication.instance.dataStore.email;
                if (!TextUtils.isEmpty(savedEmail)) {
                    emailEditText.setText(savedEmail);
                }

                if (selectedChild instanceof Child) {
                    subjectEditText.setText(String.format(getString(R.string.activity_history_report_defaultSubject_p2), selectedChild.getName(), selectedChild.getMsisdn()));
                } else {
                    subjectEditText.setText(String.format(getString(R.string.activity_history_report_defaultSubject_p1), selectedChild.getName()));
                }

                PackageViewUtilsKt.showCustomDialog(this,
                        getString(R.string.dialog_sendReport_title),
                        content,
                        getString(R.string.send),
                        getString(R.string.cancel),
                        (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The request is sent and dismiss is called only when the email
                                // passes validation and the subject is non-empty. Otherwise the
                                // malformed-email toast is shown, including when only the subject
                                // is empty.
                                boolean malformedEmail = !PackageViewUtilsKt.isValidEmailWithinLimit(emailEditText.getText().toString());
                                boolean subjectEmpty = TextUtils.isEmpty(subjectEditText.getText().toString());
                                if (!malformedEmail && !subjectEmpty) {
                                    reportEmail = emailEditText.getText().toString();
                                    // The report covers the loaded window, not whatever range was
                                    // last requested.
                                    executeRequest(new SendingReportRequest(selectedChild, reportEmail, subjectEditText.getText().toString(), loadedStartMillis, loadedEndMillis), new HistoryReportSuccessListener(HistoryActivity.this));
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(HistoryActivity.this, R.string.activity_history_sendReport_malformedEmail, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                return true;
            case R.id.showList:
                AnalyticsHelper.logEvent("NewHistoryActivity", "option_selected", "show_list");
                if (showListMenuItem != null) {
                    showListMenuItem.setVisible(false);
                }
                if (showMapMenuItem != null) {
                    showMapMenuItem.setVisible(true);
                }
                historyListLayout.setVisibility(View.VISIBLE);
                mapViewLayout.setVisibility(View.GONE);

                stopPlayback();
                return true;
            case R.id.showMap:
                AnalyticsHelper.logEvent("NewHistoryActivity", "option_selected", "show_map");
                showMapView();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapController.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mapController.initMap(findViewById(R.id.map_layout), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapController.onResume();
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

    /**
     * Replaces the point's marker with a circle bitmap, 30 dp for points that have an
     * alertTimestamp and 20 dp otherwise. The circle carries the point's alertId number and alert
     * type, and the new marker is registered in markerPoints.
     */
    public final void addMarker(LocationPoint point, boolean isSelected) {
        Map<MarkerWrapper, LocationPoint> markerPoints = this.markerPoints;
        GoogleMapWrapper mapController = this.mapController;
        if (point.marker != null) {
            point.marker.remove();
        }
        int size = (int) PackageViewUtilsKt.dpToPx(this, point.alertTimestamp != null ? 30 : 20);
        AccuracyCircle circle = new AccuracyCircle(this, size, isSelected, point.alertId, point.alertType, false);
        Bitmap bitmap = circle.bitmap;
        MarkerOptionsBuilder options = MarkerOptionsBuilder.create();
        options.setPosition(point.toLatLng());
        MarkerOptions libOptions = options.options;
        if (libOptions != null) {
            // set the marker icon from the bitmap; the options are dropped if that fails
            try {
                libOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            } catch (Exception e) {
                options.options = null;
            }
        }
        point.marker = mapController.addMarker(options);
        Marker libMarker = point.marker.marker;
        if (libMarker != null) {
            // Anchoring at (0.5, 0.5) centres the circle on the coordinate instead of on its
            // bottom edge.
            libMarker.setAnchor(0.5f, 0.5f);
        }
        markerPoints.put(point.marker, point);
    }

    /**
     * A null priority means the current seek progress. The line joins, in history order, every
     * located point whose offset is at or below that limit.
     */
    public final void drawPolyline(Integer priority) {
        if (mapController == null) {
            return;
        }
        LocationBatch history = this.history;
        if (history != null && history.items != null) {
            if (priority == null) {
                priority = seekBar.getProgress();
            }
            PolylineOptionsBuilder builder = PolylineOptionsBuilder.create();
            for (LocationPoint point : history.items) {
                if (point.toLatLng() != null) {
                    if (point.priority <= priority) {
                        builder.addPoints(point.toLatLng());
                    }
                }
            }
            builder.setWidth(getResources().getDimension(R.dimen.history_polyline_width));
            builder.setColor(NotificationHelper.resolveThemeColor(this, R.attr.linkColor));
            polyline = mapController.addPolyline(builder);
        }
    }

    /**
     * dateTo serves twice: dateTo + 1 ms sets the initially shown date, and dateTo itself is the
     * maximum. dateFrom is the minimum, when given. The callback gets local midnight of the picked
     * day.
     */
    public final void showDatePicker(String title, Long dateTo, Long dateFrom, DateSelectedCallback callback) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        if (dateTo != null) {
            calendar.setTimeInMillis(dateTo + 1);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);


        DatePickerDialog dialog = new DatePickerDialog(this, (view, year1, month1, dayOfMonth) -> {
            Calendar selectedDateCalendar = Calendar.getInstance(Locale.getDefault());
            selectedDateCalendar.set(Calendar.YEAR, year1);
            selectedDateCalendar.set(Calendar.MONTH, month1);
            selectedDateCalendar.set(Calendar.DATE, dayOfMonth);
            selectedDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
            selectedDateCalendar.set(Calendar.MINUTE, 0);
            selectedDateCalendar.set(Calendar.SECOND, 0);
            selectedDateCalendar.set(Calendar.MILLISECOND, 0);
            callback.onDateSelected(selectedDateCalendar);
        }, year, month, day);

        if (title != null) {
            dialog.setTitle(title);
        }

        if (dateFrom != null) {
            dialog.getDatePicker().setMinDate(dateFrom);
        }

        if (dateTo != null) {
            dialog.getDatePicker().setMaxDate(dateTo);
        }

        // The dialog style is applied once the dialog is shown, after its views exist.
        dialog.setOnShowListener(dialogInterface -> PackageViewUtilsKt.applyPrimaryDialogStyle(dialog, HistoryActivity.this, dialogInterface));

        dialog.show();
    }

    /**
     * Moves only the camera and marker visibility; the bar itself is not touched here.
     */
    public final void seekToProgress(int progress) {
        moveCamera(progress, null);
    }

    /**
     * Fits the camera to the located points whose offset is ≤ progress and hides later markers.
     * With the list visible, no such points, or an IllegalStateException from the camera move, it
     * only reveals the seek bar. Otherwise the bar waits for readyListener.
     */
    public final void moveCamera(int progress, final MapReadyListener readyListener) {
        BoundsBuilder builder = new BoundsBuilder();
        for (LocationPoint point : history.items) {
            int priority = point.priority;
            if (point.toLatLng() != null && priority <= progress) {
                builder.include(point.toLatLng());
            }
            if (point.marker != null) {
                point.marker.setVisible(priority <= progress);
            }
        }
        if (historyListLayout.getVisibility() == View.VISIBLE) {
            seekBarLayout.setVisibility(View.VISIBLE);
        } else if (builder.bounds == null) {
            seekBarLayout.setVisibility(View.VISIBLE);
        } else {
            try {
                PackageViewUtilsKt.extendBounds(builder);
                mapController.moveCamera(CameraUpdateWrapper.newLatLngBounds(builder, 0), readyListener);
            } catch (IllegalStateException e) {
                seekBarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Receives the picked date as a calendar set to local midnight.
     */
    public interface DateSelectedCallback {
        void onDateSelected(Calendar calendar);
    }

    private class InternalResultCallback extends ResultCallbackAdapter {

        /**
         * Maps a list position to its mirrored index in the adapter's items. With 10 items,
         * position 0 selects item 9 and position 9 selects item 0.
         */
        public void onItemClick(View view, int position) {
            selectPoint(historyAdapter.items.get(historyAdapter.getItemCount() - 1 - position));
        }

        @Override
        public void onSuccess(BaseBean bean) {
            // Commits the requested window as loaded only after a response arrives, then resets
            // the map, the banners, the seek bar and the selection before replacing history.
            ItemListResponse response = (ItemListResponse) bean;
            loadedStartMillis = rangeStartMillis;
            loadedEndMillis = rangeEndMillis;
            mapController.clear();
            eventLayout.setVisibility(View.GONE);
            localizationDetailsLayout.setVisibility(View.INVISIBLE);
            seekBarLayout.setVisibility(View.INVISIBLE);
            selectPoint(null);
            history = new LocationBatch(response.items);

            if (sendReportMenuItem != null) {
                boolean reportVisible = false;
                // The report option appears only for a logged-in user with at least one point.
                if (GJDApplication.instance.isLoggedIn()) {
                    reportVisible = !history.items.isEmpty();
                }
                sendReportMenuItem.setVisible(reportVisible);
            }
            stopPlayback();

            timeMarkersLayout.removeAllViews();
            if (history != null && history.items != null && !history.items.isEmpty()) {
                LocationPoint firstPoint = history.items.get(0);
                LocationPoint lastPoint = history.items.get(history.items.size() - 1);

                // Milliseconds become whole seconds. Every offset is measured from the first
                // point.
                long firstPointStamp = (int) (firstPoint.timestamp / 1000);
                long lastPointStamp = (int) (lastPoint.timestamp / 1000);

                // The floor of 1 keeps the bar's maximum, and the divisor used below, above zero
                // when all points share one second. Points at 10:00:00 and 10:30:00 give a maximum
                // of 1800.
                long maxSeconds = Math.max(lastPointStamp - firstPointStamp, 1);
                seekBar.setMax((int) maxSeconds);

                // Formats as "day month-hour:minute" and splits at '-' into a date part [0] and a
                // time part [1]. The end label prefers the last point's alertTimestamp.
                String[] beginningDate = PackageViewUtilsKt.formatDate(history.items.get(0).timestamp, "dd MMMM-HH:mm").split("-");
                String[] endDate = PackageViewUtilsKt.formatDate(lastPoint.alertTimestamp != null ? lastPoint.alertTimestamp : lastPoint.timestamp, "dd MMMM-HH:mm").split("-");
                if (beginningDate[0].equals(endDate[0])) {
                    seekStartDateTextView.setText(beginningDate[1]);
                    seekEndDateTextView.setText(endDate[1]);
                } else {
                    seekStartDateTextView.setText(beginningDate[0]);
                    seekEndDateTextView.setText(endDate[0]);
                }
                // Windows up to one day show times only. Longer windows show date and time when
                // the points share a day, and dates alone when they do not.
                if (rangeStartMillis + ONE_DAY_MILLIS >= rangeEndMillis) {
                    seekStartDateTextView.setText(beginningDate[1]);
                    seekEndDateTextView.setText(endDate[1]);
                } else {
                    if (beginningDate[0].equals(endDate[0])) {
                        seekStartDateTextView.setText(String.format("%s, %s", beginningDate[0], beginningDate[1]));
                        seekEndDateTextView.setText(endDate[1]);
                    } else {
                        seekStartDateTextView.setText(beginningDate[0]);
                        seekEndDateTextView.setText(endDate[0]);
                    }
                }

                final int layoutWidth = timeMarkersLayout.getWidth();
                for (LocationPoint point : history.items) {
                    int relativeStamp = (int) (point.timestamp / 1000 - firstPointStamp);
                    // This writes the offsets that the seek bar, moveCamera, drawPolyline and
                    // playback all compare against.
                    point.priority = relativeStamp;

                    final ImageView imageView = new ImageView(HistoryActivity.this);
                    // Points with an alertTimestamp get the group indicator in the accent colour;
                    // the rest get the single indicator in the secondary colour.
                    if (point.alertTimestamp != null) {
                        imageView.setImageResource(R.drawable.activity_history_seekbar_indicator_group);
                        int resolvedColor = NotificationHelper.resolveThemeColor(HistoryActivity.this, R.attr.colorAccent);
                        imageView.setColorFilter(resolvedColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        imageView.setImageResource(R.drawable.activity_history_seekbar_indicator_single);
                        int resolvedColor = NotificationHelper.resolveThemeColor(HistoryActivity.this, R.attr.colorSecondary);
                        imageView.setColorFilter(resolvedColor, PorterDuff.Mode.SRC_IN);
                    }
                    // The tick is placed in proportion to its offset: in a 600 px strip, offset
                    // 900 of 1800 gives a 300 px margin.
                    int leftMargin = (int) (layoutWidth * ((double) relativeStamp / (double) maxSeconds));
                    final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A tick whose margin reaches the strip width is right-aligned, so the last
                    // point stays inside the strip.
                    if (leftMargin < timeMarkersLayout.getWidth()) {
                        params.setMargins(leftMargin, 0, 0, 0);
                        params.gravity = Gravity.CENTER_VERTICAL;
                    } else {
                        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    }
                    timeMarkersLayout.addView(imageView, params);
                }
                timeMarkersLayout.invalidate();
            }
            // Play and path controls appear only when there are points. Otherwise the play button
            // is removed.
            if (history.items != null && !history.items.isEmpty()) {
                polylinesButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playButton.bringToFront();
            } else {
                playButton.setVisibility(View.GONE);
            }

            selectPoint(null);
            // Rebuilds markers and the camera from the new offsets. Its camera callback selects
            // the last point.
            updateMapBounds();

            if (history.items != null) {
                historyAdapter = new HistoryAdapter(HistoryActivity.this, history.items, loadedStartMillis, loadedEndMillis, selectedChild);
                // List taps go through onItemClick, which mirrors the position before selecting.
                historyAdapter.itemClickListener = this::onItemClick;
                historyRecyclerView.swapAdapter(historyAdapter, true);

            } else {
                historyRecyclerView.swapAdapter(null, true);
            }
            historyRecyclerView.setEmptyView(emptyTextView);

            // next day button
            if (loadedStartMillis < todayStartMillis && loadedEndMillis < todayEndMillis) {
                setButtonEnabled(nextDayButton, true);
            } else {
                setButtonEnabled(nextDayButton, false);
            }

            // Today's window spans 86,399,999 ms and falls here; the yesterday-through-today range
            // spans 172,799,999 ms and does not.
            if (loadedEndMillis - loadedStartMillis <= ONE_DAY_MILLIS) {
                // one-day mode
                oneDayLayout.setVisibility(View.VISIBLE);
                datesRangeLayout.setVisibility(View.GONE);
                // Labels a one-day window "today", "yesterday" when start plus 24 hours lands on
                // today, or else the full date.
                todayTextView.setText(DateUtils.isToday(loadedStartMillis) ? GJDApplication.instance.getString(R.string.today) : (DateUtils.isToday(loadedStartMillis + 24 * 60 * 60 * 1000) ? GJDApplication.instance.getString(R.string.yesterday) : PackageViewUtilsKt.formatDate(loadedStartMillis, "dd MMMM yyyy")));
            } else {
                // range mode
                rangeFromTextView.setText(PackageViewUtilsKt.formatDate(loadedStartMillis, "dd.MM.yyyy"));
                rangeToTextView.setText(PackageViewUtilsKt.formatDate(loadedEndMillis, "dd.MM.yyyy"));

                oneDayLayout.setVisibility(View.GONE);
                datesRangeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
