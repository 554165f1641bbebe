package pl.fenlalia.gjd.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import app.ui.handlers.GpsConfigurationListener;
import app.ui.handlers.MainMapFinishListener;
import app.ui.adapter.DeviceOffAdapter;
import app.model.RoutePoint;
import app.model.MarkerProvider;
import app.model.TrackableObject;
import app.model2.LocationRequest;
import app.model2.EmptyBean;
import app.net.request.SendMessageRequest;
import app.network.ResultCallbackAdapter;
import app.listener.DeleteListener;
import app.ui.map.GoogleMapWrapper;
import app.ui.map.CameraUpdateWrapper;
import app.ui.map.LatLngListener;
import app.ui.map.MapReadyListener;
import app.ui.map.PolylineWrapper;
import app.ui.map.PolylineOptionsBuilder;
import app.analytics.ImageCache;
import app.analytics.AppPrefs;
import app.maps.model.GeoPoint;
import app.maps.model.BoundsBuilder;
import app.maps.model.MarkerWrapper;
import app.maps.model.MarkerOptionsBuilder;
import app.util.BiMap;
import app.util.HolderTypes;

import g.a.b.b.g.j_2;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import shared.ui.view.DialogDismissListener;
import shared.ui.view.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.Place;
import pl.fenlalia.gjd_zwd.R;

public class MainMapActivity extends StartingActivity implements DeleteListener {

	/**
	 * These sets are static and shared by every instance. Their synchronized wrappers guard single
	 * calls only, so iterating over them still needs a lock on the set.
	 */
	public static final Set<Place> knownPlaces = Collections.synchronizedSet(new HashSet<>());
	public static final Set<LocationRequest> activeLocations = Collections.synchronizedSet(new HashSet<>());
	public static boolean isActive = false;
	private static final String WAS_TRACKER_SUCCESSFULLY_ADDED_AND_FIRST_LOCATION = "was_tracker_successfully_added_and_first_location";
	private static final int DEVICES_OFF_MORE_THAN_ONE_DONT_SHOW_info = 1;
	/**
	 * The delay is in milliseconds: 15 seconds.
	 */
	private static final long LOCATION_REQUEST_ANIMATION_DELAY = 15 * 1000;

	public final BiMap<MarkerProvider, MarkerWrapper> markerCache = new BiMap<>();
	public GoogleMapWrapper mapController = new GoogleMapWrapper();
	public boolean isMapReady = true;
	public NavigationView navigationView;
	public SlidingUpPanelLayout slidingPanel;
	public View childPanelView;
	public View bottomPanelView;
	public View headerView;
	public View bottomSheetView;
	public TextView distanceRemainedText;
	public TextView endTimeText;
	public View alertContainer;
	public RecyclerView childrenList;

	public boolean receiversRegistered;
	public BroadcastReceiver localizationReceiver;
	public TextView changeNumberText;
	public ChildListAdapter childAdapter;
	public boolean devicesOffInfoShown;
	public PolylineWrapper liveTrackingTask;
	public Snackbar infoSnackbar;
	public int routeColor;
	public float accuracyCircleRadius;
	public TrackableObject selectedItem;
	public PolylineWrapper configurationTask;
	public Handler uiHandler;
	public MarkerWrapper routeMarker;
	public ImageButton centerButton;
	public TrackerConfigurationDialog actionsListener;

	public final void showDevice(TrackableObject trackable) {
		if (trackable == null) {
			return;
		}
		if ((AppPrefs.getBoolean2("pl.fenlalia.gjd_devices_off_show_info", true)) && !devicesOffInfoShown) {
			// The dialog needs at least two offline trackers (size >
			// DEVICES_OFF_MORE_THAN_ONE_DONT_SHOW_info, i.e. > 1). A single offline tracker never
			// triggers it.
			if (!GJDApplication.instance2.getOfflineTrackerIds().isEmpty() &&
			    GJDApplication.instance2.getOfflineTrackerIds().size() > DEVICES_OFF_MORE_THAN_ONE_DONT_SHOW_info) {
				ArrayList<Long> values = GJDApplication.instance2.getOfflineTrackerIds();
				View alertLayout = getLayoutInflater().inflate(R.layout.dialog_devices_off, null, false);
				Dialog alert = new AlertDialog.Builder(this).setView(alertLayout).create();

				GridView devicesOffGridView = alertLayout.findViewById(R.id.activity_mainMap_devices_off_grid_view);
				DeviceOffAdapter deviceOffAdapter = new DeviceOffAdapter(this, values);
				devicesOffGridView.setAdapter(deviceOffAdapter);
				// Columns = min(count, 3). For example, 2 trackers give 2 columns and 7 trackers
				// give 3 columns in three rows.
				devicesOffGridView.setNumColumns(values.size() <= 3 ? values.size() : 3);

				TextView closeDevicesList = alertLayout.findViewById(R.id.activity_mainMap_devices_off_close_devices_list);
				StringBuilder devicesNameList = new StringBuilder();
				// Names are joined with ", " and no trailing separator, e.g. "A, B, C".
				for (int i = 0; i < values.size(); i++) {
					devicesNameList.append(GJDApplication.instance2.getGpsTracker(values.get(i)).getName());
					if (i < values.size() - 1) {
						devicesNameList.append(", ");
					}
				}
				closeDevicesList.setText(devicesNameList.toString());

				Button close = alertLayout.findViewById(R.id.activity_mainMap_devices_off_close_button);
				close.setOnClickListener(new DialogDismissListener(alert));

				TextView doNotShowAgain = alertLayout.findViewById(R.id.activity_mainMap_devices_off_do_not_show_again_text_view);
				doNotShowAgain.setText(PackageViewUtilsKt.fromHtml(getString(R.string.do_not_show_again)));
				doNotShowAgain.setOnClickListener(v -> PackageViewUtilsKt.onDoNotShowAgainClicked(alert, v));

				alert.show();

				// Set after showing, so within this activity instance the dialog appears at most
				// once, even while the preference still allows it.
				devicesOffInfoShown = true;
			}
		}

		childPanelView.setVisibility(View.GONE);
		mapController.setOnMapClickListener(new LatLngListener() {
			@Override
			public void onLocation(GeoPoint latLng) {
				reloadItems(MainMapActivity.this);
			}
		});

		j.c.a.c.l.b googleMap = mapController.googleMap;
		if (googleMap != null) {
			// The checked RemoteException is rethrown as the unchecked RuntimeRemoteException, so
			// callers of showDevice need not declare it.
			try {
				googleMap.a.H0();
			} catch (RemoteException e) {
				throw new RuntimeRemoteException(e);
			}
		}

		// Re-selecting the current item only calls updateSelection(true) and skips the whole
		// rebuild below.
		if ((selectedItem != null) && (selectedItem.equals(trackable))) {
			updateSelection(true);
		} else {
			j.c.a.c.f.p.s.c(trackable.getId());
			// clearSelection() runs before selectedItem is replaced, so it still sees the previous
			// selection.
			clearSelection();
			selectedItem = trackable;
			refreshSelectedItemActions();

			if (selectedItem.getAlertType() != null) {
				showAlertDetails(selectedItem);
			} else {
				alertContainer.setVisibility(View.GONE);
			}
			LocationRequest request = GJDApplication.instance2.getCallback(trackable.getId());
			if (request != null) {
				// The status is handled only for a settled request not yet confirmed. Marking it
				// confirmed afterwards keeps later selections of the same item from handling it
				// again.
				if (!request.confirmed && request.isSettled()) {
					handleLocationRequestStatus(selectedItem.getId());
				}
				request.confirmed = true;
			}
			updateAccuracyCircle(trackable, false);

			MarkerWrapper selectedMarker = markerCache.get(selectedItem);
			// Only the selected marker, when valid, stays fully opaque; every other non-null
			// marker is dimmed to half opacity.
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

			if (selectedItem instanceof GpsTracker) {
				GpsTracker gpsTracker = (GpsTracker) selectedItem;
				if (GpsTracker.ConfigurationStatus.ERROR.equals(gpsTracker.getConfigurationStatus())) {
					if (actionsListener != null) {
						actionsListener.dialog.dismiss();
					}
					isMapReady = false;
					TextView textView = findViewById(R.id.activity_main_map_configuration_failed_message_step1_text_view);
					if (gpsTracker.getDeviceModel() == 12) {
						textView.setText(getString(R.string.activity_mainMap_trackerConfiguration_failed_message_step1_kostka, gpsTracker.getMsisdn()));
					} else {
						textView.setText(getString(R.string.activity_mainMap_trackerConfiguration_failed_message_step1, gpsTracker.getMsisdn()));
					}
					textView.setMovementMethod(LinkMovementMethod.getInstance());
					ImageView imageView = findViewById(R.id.activity_main_map_configuration_failed_layout_image_view);
					ImageCache.InstanceHolder.instance.load2(imageView, ImageCache.formatTrackerDescription((GpsTracker) selectedItem));
					childPanelView.setVisibility(View.VISIBLE);
					TextView textViewBottom = findViewById(R.id.activity_main_map_configuration_failed_layout_message_bok_text_view);
					textViewBottom.setText(PackageViewUtilsKt.fromHtml(getString(R.string.activity_mainMap_trackerConfiguration_failed_message_bok)));
					textViewBottom.setMovementMethod(LinkMovementMethod.getInstance());
					changeNumberText.setVisibility(gpsTracker.isManualMsisdn() ? View.VISIBLE : View.GONE);
					// This drops the map-click listener set at the top of the method, so in the
					// configuration-error state a map tap does not reload the items.
					mapController.setOnMapClickListener(null);
				} else if ((gpsTracker.getLatLng() != null) && (!AppPrefs.getBoolean2(WAS_TRACKER_SUCCESSFULLY_ADDED_AND_FIRST_LOCATION, false))) {
					View view = getLayoutInflater().inflate(R.layout.activity_main_map_rate_us_dialog, null);
					Dialog dialog = PackageViewUtilsKt.showCustomDialog(this, view);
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

					feedbackSendButton.setOnClickListener((View v) -> {
						// Neutral and angry only reveal the feedback field and wait for this
						// button. If it is pressed before any face is chosen, the tag is null, and
						// sendRateFeedback treats that like a non-happy rating.
						sendRateFeedback(gpsTracker, feedbackText.getText().toString(), (RateFeedback) feedbackSendButton.getTag());
						dialog.dismiss();
					});
					happyImage.setOnClickListener((View v) -> {
						happySelected.setVisibility(View.VISIBLE);
						neutralSelected.setVisibility(View.INVISIBLE);
						angrySelected.setVisibility(View.INVISIBLE);
						feedbackView.setVisibility(View.GONE);
						// The tag is set before callOnClick() because the send handler reads the
						// feedback kind from the tag. A happy rating is sent at once, and the
						// feedback field stays hidden.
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

					AppPrefs.putBoolean2(WAS_TRACKER_SUCCESSFULLY_ADDED_AND_FIRST_LOCATION, true);
				}
				// The drawer is usable only while a GpsTracker is selected; any other selection
				// locks it closed.
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, navigationView);

				// The red offline banner appears only for trackers that finished configuration and
				// are offline.
				if (!gpsTracker.isOnline() && GpsTracker.ConfigurationStatus.FINISHED == gpsTracker.getConfigurationStatus()) {
					infoSnackbar = PackageViewUtilsKt.makeSnackbar(childrenList, R.string.activity_mainMap_device_off_snackbar_info, R.string.activity_mainMap_snackbar_exit);
					View snackbarView = infoSnackbar.getView();
					snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
					// This cast requires the snackbar's parent to use CoordinatorLayout params.
					// Any other parent throws ClassCastException here.
					CoordinatorLayout.LayoutParams paramsParent = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
					paramsParent.gravity = Gravity.TOP;
					paramsParent.width = ViewGroup.LayoutParams.MATCH_PARENT;
					snackbarView.setPadding(0, 0, 0, 0);
					// The negative top margin pulls the top-anchored bar 10 px above its normal
					// position.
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

			if (selectedItem.getPosition() != null) {
				if (selectedItem.getPosition() != null) {
					// All markers are dimmed here. The selected one is restored to full opacity
					// after the camera call below.
					for (MarkerWrapper marker : markerCache.values()) {
						marker.setAlpha(0.5f);
					}
					TrackableObject selectedItemLast = selectedItem;
					MapReadyListener listener = new MainMapFinishListener(this, selectedItemLast);
					TrackableObject parameter = selectedItem;
					if (parameter instanceof Child) {
						Child child = (Child) parameter;
						// With a known destination, the camera fits both the child and the
						// destination with 5 dp padding. Otherwise it centres on the position
						// using the reported accuracy.
						if (child.getRouteInfo() != null && child.getRouteInfo().getDestination() != null) {
							BoundsBuilder builder = new BoundsBuilder();
							builder.include(child.getPosition());
							builder.include(child.getRouteInfo().getDestination());
							CameraUpdateWrapper cameraUpdate = CameraUpdateWrapper.newLatLngBounds(builder, (int) PackageViewUtilsKt.dpToPx(this, 5.0f));
							animateCamera(cameraUpdate, null);
						} else {
							moveCameraToPosition(child.getPosition(), child.getLocationAccuracy(), listener);
						}
					} else {
						moveCameraToPosition(parameter.getPosition(), selectedItem.getLocationAccuracy(), listener);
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

			if (headerView.getAnimation() != null) {
				headerView.getAnimation().cancel();
			}
			headerView.setVisibility(View.VISIBLE);

			TrackableObject item = selectedItem;
			if (item instanceof Child) {
				Child trackable2 = (Child) item;
				// The route section runs only when a destination name is set. Without one, a
				// location is requested only for a child that cannot already be localized.
				if (trackable2.getRouteInfo() != null && !TextUtils.isEmpty(trackable2.getRouteInfo().destinationName)) {
					if (trackable2.getRouteInfo().getDestination() != null) {
						GoogleMapWrapper map = mapController;
						MarkerOptionsBuilder builder = MarkerOptionsBuilder.create();
						Bitmap marker;
						marker = BitmapFactory.decodeResource(getResources(), R.drawable.marker_finish);
						j.c.a.c.l.i.g_2 markerOptions = builder.markerOptions;
						if (markerOptions != null) {
							// The outer catch also catches the RuntimeRemoteException thrown
							// inside. Any failure while building the icon therefore drops the
							// options instead of leaving showDevice.
							try {
								j.c.a.c.l.i.a icon;
								try {
									j.c.a.c.j.m.f descriptorFactory = j_2.f;
									j.c.a.c.f.p.s.m(descriptorFactory, "IBitmapDescriptorFactory is not initialized");
									j.c.a.c.g.b wrappedBitmap = descriptorFactory.zza(marker);
									icon = new j.c.a.c.l.i.a(wrappedBitmap);
								} catch (RemoteException e) {
									throw new RuntimeRemoteException(e);
								}
								markerOptions.d = icon;
							} catch (Exception e) {
								// Without an icon factory the marker options are dropped
								builder.markerOptions = null;
							}
						}
						builder.setPosition(trackable2.getRouteInfo().getDestination());
						routeMarker = map.addMarker(builder);
					}
					RouteRevealTask task = new RouteRevealTask(this, trackable2);

					// The points list must be non-empty for the last-point reads below. An empty
					// route hides the bottom sheet and posts the reveal task at once.
					if (!trackable2.getRouteInfo().points.isEmpty()) {
						bottomSheetView.setVisibility(View.VISIBLE);
						RoutePoint lastPoint = trackable2.getRouteInfo().points.get(trackable2.getRouteInfo().points.size() - 1);
						// Distance is stored in metres, so 2500 displays as 2.5 km.
						distanceRemainedText.setText(getString(R.string.kilometers, lastPoint.distance / 1000f));
						endTimeText.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(lastPoint.timestamp));
						PolylineOptionsBuilder options = PolylineOptionsBuilder.create();
						List<RoutePoint> pointsToAdd = trackable2.getRouteInfo().points;
						GeoPoint[] pointsParam = new GeoPoint[pointsToAdd.size()];
						for (int i = 0; i < pointsToAdd.size(); i++) {
							RoutePoint routePoint = pointsToAdd.get(i);
							pointsParam[i] = routePoint.getLatLng();
						}
						for (GeoPoint point : pointsParam) {
							options.addPoints(point);
						}
						GoogleMapWrapper map = mapController;
						options.setColor(routeColor);
						options.setWidth(accuracyCircleRadius);
						liveTrackingTask = map.addPolyline(options);
						mapController.moveCamera(CameraUpdateWrapper.newLatLngZoom(trackable2.getRouteInfo().points.get(trackable2.getRouteInfo().points.size() - 1).getLatLng(), 15.0f), null);
						// The reveal task waits 15 000 ms (15 × 1000) after the camera jumps to
						// the last point at zoom 15.
						uiHandler.postDelayed(task, LOCATION_REQUEST_ANIMATION_DELAY);
					} else {
						bottomSheetView.setVisibility(View.GONE);
						uiHandler.post(task);
					}

					Boolean requestTracking = trackable2.getRouteInfo().isTracking;
				} else if (!trackable2.canBeLocalized()) {
					requestLocalizationById(selectedItem.getId());
				}
			}
			childAdapter.refreshItem(selectedItem);
		}
	}

	public final void sendRateFeedback(GpsTracker gpsTracker, String text, RateFeedback feedback) {
		// Decision table: non-happy (including null) with empty text shows a warning and sends
		// nothing. Happy with empty text shows a thank-you and sends nothing. Any non-empty text
		// is sent whatever the rating.
		if (feedback != RateFeedback.HAPPY && TextUtils.isEmpty(text)) {
			Toast
				.makeText(MainMapActivity.this, R.string.activity_sendFeedback_empty_message, Toast.LENGTH_LONG)
				.show();
		} else if (TextUtils.isEmpty(text)) {
			Toast
				.makeText(MainMapActivity.this, R.string.activity_mainMap_rate_us_happy_message, Toast.LENGTH_LONG)
				.show();
		} else {
			// String.valueOf turns a null marketing name into the text "null" rather than
			// throwing.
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
			sendRequest(request, callback, true);
		}
	}

	public final void setViewEnabled(View v, boolean state) {
		Drawable drawable = null;

		// Button extends TextView, so this Button check must stay before the TextView branch.
		// Otherwise buttons would get the TextView handling (first non-null compound drawable)
		// instead of the top drawable.
		if (v instanceof Button) {
			Button button = (Button) v;
			button.setEnabled(state);
			Drawable[] compounds = button.getCompoundDrawables();
			// Index 1 of getCompoundDrawables() is the top drawable.
			drawable = compounds[1];
			button.setTextColor(!state ? getResources().getColor(R.color.disable_function_upsell_view_holder) : Color.WHITE);
		} else if (v instanceof ImageView) {
			// For an ImageView only the drawable alpha changes; setEnabled is not called.
			ImageView imageView = (ImageView) v;
			drawable = imageView.getDrawable();
		} else if (v instanceof TextView) {
			TextView textView = (TextView) v;
			textView.setEnabled(state);
			textView.setTextColor(!state ? getResources().getColor(R.color.disable_function_upsell_view_holder) : Color.WHITE);
			Drawable[] compounds = textView.getCompoundDrawables();
			for (Drawable drawable2 : compounds) {
				if (drawable2 != null) {
					drawable = drawable2;
					break;
				}
			}
		}

		if (drawable != null) {
			// mutate() gives this view its own drawable state, so the alpha change does not leak
			// into other views sharing the same resource.
			drawable = drawable.mutate();
			// A disabled drawable is drawn at 70/255 opacity, about 27 %.
			drawable.setAlpha(state ? 255 : 70);
			drawable.invalidateSelf();
			v.invalidate();
		}
	}

	public enum RateFeedback {
		HAPPY, NEUTRAL, ANGRY
	}

	/**
	 * The app is closed before the dialog appears. The dialog cannot be cancelled, so its OK
	 * button, which triggers a refresh, is the only way out.
	 */
	public class ForceReloadReceiver extends BroadcastReceiver {

		public ForceReloadReceiver(GpsConfigurationListener listener) {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			GJDApplication.instance2.closeApp();

			PackageViewUtilsKt.showDialog(MainMapActivity.this, null,
								  getString(R.string.activty_mainMap_forceLocalizablesReload_message), false, true,
								  getString(R.string.ok),
								  (dialog, which) -> onRefreshRequested(MainMapActivity.this))
			   .setCancelable(false);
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
			avatarImage = itemView.findViewById(R.id.child_item_main_map_avatar_image_view);
			nameText = itemView.findViewById(R.id.child_item_main_map_name_text_view);
			messageImage = itemView.findViewById(R.id.child_item_main_map_msg_image_view);
			favouriteImage = itemView.findViewById(R.id.child_item_main_map_location_favourite_image_view);
			avatarProgress = itemView.findViewById(R.id.child_item_main_map_avatar_progress);
			avatarBorder = itemView.findViewById(R.id.child_item_main_map_avatar_border);
		}
	}

	public class ActionButtonsHolder {
		public TextView batteryText;
		public TextView distanceText;
		public View divider;
		public TextView ageText;
		public TextView titleTextView;
		public View divider2;
		public TextView subtitleTextView;
		public ImageView iconImage;
		public ProgressBar progressBar;
		public TextView accuracyText;
		public TextView actionText;
		public TextView accuracyView;
		public TextView batteryView;
	}

	/**
	 * Holds the configuration dialog and its progress views. showDevice dismisses the dialog when
	 * the selected tracker's configuration has failed.
	 */
	public class TrackerConfigurationDialog {
		public Dialog dialog;
		public ProgressBar progressBar;
		public TextView percentageText;
		public TextView phaseDescriptionText;

		public TrackerConfigurationDialog(Dialog dialog, View view) {
			this.dialog = dialog;
			this.progressBar = view.findViewById(R.id.dialog_tracker_configuration_progress_bar);
			this.percentageText = view.findViewById(R.id.dialog_tracker_configuration_percentage_text_view);
			this.phaseDescriptionText = view.findViewById(R.id.dialog_tracker_configuration_phase_description_text_view);
		}
	}
}
