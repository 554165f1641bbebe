/*
 * Lets the user place a named circular zone on a map, set its radius with a seek bar and save it
 * to the server as a create, update or delete request. onCreateView binds the views and starts
 * loading the map. initMap runs only once the map is ready: it picks the place to show, centres
 * the camera and wires the listeners. Each time the camera stops, the target is stored in
 * position, reverse-geocoded off the main thread into the address field, and the radius circle is
 * redrawn. The address field opens the Places autocomplete screen, whose result returns to
 * onActivityResult under request code 36 and moves the camera. Saving validates the name, copies
 * name, radius and position into place, and reports the server result to the attached
 * PlaceListener.
 */
package app.mypackages;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import app.ralnevio.fragment.BaseAddWatchFragment;
import app.dialog.PackageViewUtilsKt;
import app.model.TrackableObject;
import app.network.ResultCallback;
import app.net.request.CrudPlaceRequest;
import app.model2.LongValue;
import app.listener.PlaceListener;
import app.ui.map.CameraUpdateWrapper;
import app.ui.map.CircleOptionsBuilder;
import app.ui.map.CircleWrapper;
import app.ui.map.GoogleMapWrapper;
import app.analytics.AnalyticsHelper;
import app.analytics.DataPair;
import app.analytics.ImageCache;
import app.maps.model.MarkerIcon;
import app.maps.model.BoundsBuilder;
import app.maps.model.GeoPoint;
import app.maps.model.MarkerOptionsBuilder;
import app.util.PlayServicesChecker;

import common.internal.NotificationHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import pl.fenlalia.androidutils.activities.PermissionActivity;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.Place;
import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd_zwd.R;

public class PlaceSetLocationFragment extends BaseAddWatchFragment implements ResultCallback<LongValue> {
    /**
     * Created in onCreateView and used by reverseGeocode on an io thread.
     */
    public Geocoder geocoder;
    /**
     * The current map centre, read by redrawCircle, reverseGeocode and savePlace.
     */
    public GeoPoint position;
    public SeekBar radiusSeekBar;
    public AutoCompleteTextView placeNameEdit;
    public EditText locationEdit;
    public GoogleMapWrapper mapController = new GoogleMapWrapper();
    /**
     * The circle now drawn, replaced on every redrawCircle.
     */
    public DataPair circleOverlay;
    /**
     * The place being edited; an id of 0 marks one not yet stored on the server.
     */
    public Place place;
    public PlaceListener listener;
    public ViewGroup mapLayout;
    /**
     * Stays null until the location permission is granted and the fused provider returns a
     * location; used to bias autocomplete results.
     */
    public Location lastLocation;
    /**
     * Set after the first autocomplete pick, so later openings start with the current address text
     * as the query.
     */
    public boolean locationPicked = false;
    /**
     * Address lookups still out; ended with the view, as the host replaces the editor once it is
     * saved (PlacesActivity.showPlace) while the lookup of its last camera move may still run.
     */
    public final CompositeDisposable addressLookups = new CompositeDisposable();

    /**
     * Fits the camera to the bounds with 10 dp padding, then takes position from the camera and
     * redraws the circle. If the map throws IllegalStateException and the layout's observer is
     * alive, a CameraRetryListener repeats the call after the next layout pass; otherwise the move
     * is dropped.
     */
    public static void moveCamera(PlaceSetLocationFragment fragment, BoundsBuilder latLngBoundsBuilder) {
        if (fragment.mapController != null) {
            try {
                fragment.mapController.animateCamera(CameraUpdateWrapper.newLatLngBounds(latLngBoundsBuilder,
                        (int) PackageViewUtilsKt.dpToPx(
                        fragment.getContext(),
                        10.0F)));
                fragment.position = fragment.mapController.getCameraPosition().getTarget();
                fragment.redrawCircle();
            } catch (IllegalStateException e) {
                if (fragment.mapLayout != null) {
                    ViewTreeObserver viewTreeObserver = fragment.mapLayout.getViewTreeObserver();
                    if (viewTreeObserver.isAlive()) {
                        fragment.mapLayout.getViewTreeObserver()
                                .addOnGlobalLayoutListener(new CameraRetryListener(fragment, latLngBoundsBuilder));
                    }
                }
            }
        }
    }

    /**
     * Delegates to isEditMode, so it is true only for a place with a non-zero id.
     */
    public static boolean hasPlace(PlaceSetLocationFragment fragment) {
        return fragment.isEditMode();
    }

    /**
     * Without the fine location permission this does nothing and onSuccess is never called. A null
     * location also leaves lastLocation and onSuccess untouched.
     */
    public final void requestLastLocation(@Nullable final OnSuccessListener<? super Location> onSuccess) {
        // check if has permissions
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Task<Location> locationTask = LocationServices.getFusedLocationProviderClient(getContext())
                    .getLastLocation();
            FragmentActivity activity = getActivity();

            OnSuccessListener<Location> successListener = (final Location location) -> {
                if (location != null) {
                    lastLocation = location;
                    if (onSuccess != null)
                        onSuccess.onSuccess(location);
                }
            };

            // register the listener on the main thread, bound to the activity's lifecycle
            locationTask.addOnSuccessListener(activity, successListener);
        }
    }

    /**
     * Seek bar steps are 500 m, starting at 500: progress 0 gives 500 m and progress 3 gives 2000
     * m. initMap inverts this with radius / 500 - 1.
     */
    public final int getRadius() {
        return (radiusSeekBar.getProgress() + 1) * 500;
    }

    public final boolean isEditMode() {
        return place != null && place.id != 0L;
    }

    public boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_place_set_location;
    }

    /**
     * Called for every camera move start, so dragging the map closes the keyboard over the
     * location field.
     */
    public void hideKeyboard(int motionEvent) {
        activity.hideSoftInput(locationEdit);
    }

    public void onSuggestionClicked(AdapterView<?> parent, View view, int position, long id) {
        activity.hideSoftInput(placeNameEdit);
    }

    /**
     * Runs as the map-loaded callback from onCreateView. Gestures stay disabled until the camera
     * and listeners are set up.
     */
    public void initMap(final ImageView mapPoiImageView) {

        mapController.getUiSettings().setZoomControlsEnabled(false);
        mapController.getUiSettings().setAllGesturesEnabled(false);

        // The place comes first from the serialized argument, then from the application's store by
        // ID, where a missing ID looks up Long.MIN_VALUE, and finally from a new empty Place.
        if (((place = (Place) getArguments().getSerializable("pl.fenlalia.gjd.IntentExtras.PLACE")) == null)) {
            place = GJDApplication.instance
                    .getPlace(getArguments().getLong(
                            "pl.fenlalia.gjd.IntentExtras.ID",
                            Long.MIN_VALUE));
        }

        if (place == null) {
            place = new Place();
        }

        // A new place whose point lies inside an existing zone is replaced by that zone. For
        // example, a point 300 m from a stored place with radius 500 picks that place. The first
        // match in list order wins.
        if (!isEditMode() && place.latitude != null) {
            List<Place> items = GJDApplication.instance.getPlaces();
            double lat1 = place.latitude, lng1 = place.longitude;

            for (Place item : items) {
                double lat2 = item.latitude, lng2 = item.longitude;
                float[] result = new float[2];
                Location.distanceBetween(lat1, lng1, lat2, lng2, result);
                if (result[0] < item.radius) {
                    place = item;
                    break;
                }
            }
        }

        setHasOptionsMenu(true);

        // Fetched early so lastLocation can bias the autocomplete screen later.
        requestLastLocation(null);

        // With coordinates, the camera goes to the place at a zoom derived from its radius.
        // Without them, a permission request is sent: either the one passed in the arguments, with
        // its permission list replaced by fine location only, or a new one.
        if (place.latitude != null && place.longitude != null) {
            animateCamera(new GeoPoint(place.latitude, place.longitude), PackageViewUtilsKt.calculateZoom(place.radius));
            updateAddress();
        } else {
            // ask for permissions
            PermissionActivity.PermissionRequest permissionConfig = (PermissionActivity.PermissionRequest) getArguments()
                    .getSerializable("pl.fenlalia.gjd.IntentExtras.PERMISSION_REQUEST");
            if (permissionConfig != null) {
                permissionConfig.permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            } else {
                permissionConfig = new PermissionActivity.PermissionRequest(Manifest.permission.ACCESS_FINE_LOCATION, null);
            }
            permissionConfig.callback = new LocationCallbackImpl(this);
            handlePermissions(permissionConfig);
        }

        // Read here too, so position is set even when no camera move was started above.
        position = mapController.getCameraPosition().getTarget();
        redrawCircle();

        mapController.getUiSettings().setAllGesturesEnabled(true);

        mapController.setOnCameraMoveStartedListener(x -> hideKeyboard(x));

        // Each camera stop logs an analytics event, stores the new target, starts an address
        // lookup and redraws the circle.
        mapController.setOnCameraIdleListener(() -> {
            AnalyticsHelper.logEvent(
                    "PlaceSetLocation",
                    isEditMode() ? "edit_mode" : "new_place",
                    "location_changed");
            position = mapController.getCameraPosition().getTarget();
            updateAddress();
            redrawCircle();
        });

        drawPlaceMarkers();

        // TYPE_NULL stops the keyboard from opening on this field. A click or gaining focus opens
        // the autocomplete screen instead.
        locationEdit.setInputType(InputType.TYPE_NULL);
        locationEdit.setOnClickListener((v) -> openPlaceAutocomplete());
        locationEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                openPlaceAutocomplete();
            }
        });

        placeNameEdit.addTextChangedListener(new CategoryTextWatcher(this, mapPoiImageView));

        placeNameEdit.setText(place.name);

        // Construct the data source
        HashSet<String> suggestions = new HashSet<>(Place.PlaceCategory.values().length);
        for (Place.PlaceCategory category : Place.PlaceCategory.values()) {
            suggestions.add(getString(category.getCategoryNameResId()));
        }

        // Create the adapter to convert the array to views
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1,
                suggestions.toArray(new String[0]));
        placeNameEdit.setAdapter(adapter);
        // Suggestions filter from the first typed character, and the listeners below show the full
        // list when the field is empty.
        placeNameEdit.setThreshold(1);

        placeNameEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && TextUtils.isEmpty(placeNameEdit.getText())) {
                placeNameEdit.showDropDown();
            }
        });

        placeNameEdit.setOnClickListener(v -> {
            if (TextUtils.isEmpty(placeNameEdit.getText())) {
                placeNameEdit.showDropDown();
            }
        });

        placeNameEdit.setOnItemClickListener(this::onSuggestionClicked);

        radiusSeekBar.setOnSeekBarChangeListener(new RadiusSeekBarListener(this));

        // A radius of 0 keeps the seek bar's existing progress. Otherwise, for example, 1500 m
        // sets progress 2; 1200 m truncates to progress 1 and shows as 1000 m.
        if (place.radius != 0) {
            radiusSeekBar.setProgress(place.radius / 500 - 1);
        }

        // Before Lollipop the seek bar is tinted by hand with the theme's primary colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            radiusSeekBar.getProgressDrawable()
                    .setColorFilter(NotificationHelper.resolveThemeColor(getContext(), R.attr.colorPrimary),
                            PorterDuff.Mode.MULTIPLY);
            radiusSeekBar.getThumb()
                    .setColorFilter(NotificationHelper.resolveThemeColor(getContext(), R.attr.colorPrimary),
                            PorterDuff.Mode.MULTIPLY);
        }
    }

    public String reverseGeocode() throws Exception {
        double latitude = position.latitude;
        double longitude = position.longitude;

        StringBuilder output = new StringBuilder();

        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);


            if (addresses != null && !addresses.isEmpty()) {
                Address geocoderAddress = addresses.get(0);
                if (geocoderAddress != null) {
                    output.append(geocoderAddress.getAddressLine(0));

                    for (int i = 1; geocoderAddress.getMaxAddressLineIndex() >= i; ++i) {
                        output.append(", ")
                                .append(geocoderAddress.getAddressLine(i));
                    }
                }
            }
        } catch (IOException ignored) {

        }
        return output.toString();
    }

    /**
     * Uses the same retry pattern as moveCamera, but sets position to the requested point instead
     * of reading it from the camera. The retry calls animateCamera again, so another failure
     * registers another listener.
     */
    public final void animateCamera(GeoPoint latLng, float zoom) {
        if (mapController != null) {
            try {
                mapController.animateCamera(CameraUpdateWrapper.newLatLngZoom(latLng, zoom));
                position = latLng;
                redrawCircle();
            } catch (IllegalStateException e) {
                if (mapLayout != null) {
                    ViewTreeObserver viewTreeObserver = mapLayout.getViewTreeObserver();
                    if (viewTreeObserver.isAlive()) {
                        mapLayout.getViewTreeObserver()
                                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        try {
                                            mapLayout.getViewTreeObserver()
                                                    .removeOnGlobalLayoutListener(this);
                                            animateCamera(latLng, zoom);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }


    @Override
    public boolean onErrorCode(
    		int requestCode,
			String[] permissions) {
        return false;
    }

    @Override
    public void onSuccess(LongValue result) {
        if (isEditMode()) {
            if (result.value != null) {
                listener.onPlaceDeleted(place.id);
            } else {
                listener.onPlaceAdded(place);
            }
        } else {
            listener.onPlaceUpdated(result.value, place);
            String origin = "";
            if (getActivity() != null) {
                Intent intent = getActivity().getIntent();
                if (intent != null) {
                    origin = intent.getStringExtra("pl.fenlalia.gjd.IntentExtras.ORIGIN");
                }
            }
            // A place count of exactly one after creation is logged as the first zone, and any
            // other count as a later one. origin stays empty when there is no activity or intent.
            if (GJDApplication.instance.getPlaces().size() == 1) {
                AnalyticsHelper.logEvent("PlaceSetLocation", "add_zone_first", origin);
            } else {
                AnalyticsHelper.logEvent("PlaceSetLocation", "add_zone_next", origin);
            }
        }
    }

    @Override
    public boolean onFailure() {
        return false;
    }

    /**
     * Draws one marker per child and then per tracker, skipping any object without a position.
     */
    public void drawPlaceMarkers() {
        int childCount = GJDApplication.instance.dataStore.children.size();
        int deviceCount = GJDApplication.instance.dataStore.trackers.size();
        List<TrackableObject> objectList = new ArrayList<>(childCount + deviceCount);
        objectList.addAll(GJDApplication.instance.dataStore.children);
        objectList.addAll(GJDApplication.instance.dataStore.trackers);

        for (TrackableObject object : objectList) {
            MarkerIcon icon;
            BitmapDrawable drawable;
            Bitmap bitmap;

            if (object.getPosition() != null) {
                Resources resources = getResources();
                bitmap = ImageCache.getInstance().getBitmapById(object.getId());
                drawable = new BitmapDrawable(resources, bitmap);

                //if photo is null, then default icon should be set
                if (drawable.getBitmap() == null) {
                    if (object instanceof GpsTracker) {
                        drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_gps_tracker_grey);
                    } else {
                        drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.img_child_default_photo);
                    }
                }

                icon = PackageViewUtilsKt.createMarkerIcon(
                        getContext(),
                        null,
                        drawable.getBitmap(),
                        1,
                        null,
                        false);

                MarkerOptionsBuilder markerOptions = MarkerOptionsBuilder.create();
                markerOptions.position(object.getPosition());
                markerOptions.icon(icon);
                mapController.addMarker(markerOptions);
            }
        }
    }

    /**
     * Opens the autocomplete screen in overlay mode, asking only for coordinates and limited to
     * the "PL" country code. Its result comes back through onActivityResult with request code 36.
     */
    public final void openPlaceAutocomplete() {
        AutocompleteActivityMode mode = AutocompleteActivityMode.OVERLAY;

        // Set the fields to specify which types of place data to
        // return after the user has made a selection.
        List<com.google.android.libraries.places.api.model.Place.Field> fields =
                Collections.singletonList(com.google.android.libraries.places.api.model.Place.Field.LAT_LNG);

        // Start the autocomplete intent.
        Autocomplete.IntentBuilder builder = new Autocomplete.IntentBuilder(mode, fields).setCountry("PL");

        if (locationPicked) {
            builder.setInitialQuery(locationEdit.getText().toString());
        }

        Location location = lastLocation;
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = lastLocation.getLongitude();

            GeoPoint center = new GeoPoint(latitude, longitude);
            // The diagonal distance √2 × 50000 ≈ 70 711 m, at bearings 225° and 45°, puts the
            // corners of a square whose sides lie about 50 km from the last location.
            double radius = Math.sqrt(2) * 50000;

            // Compute corners (southwest and northeast)
            GeoPoint southwest = PackageViewUtilsKt.destinationPoint(center, radius, 225.0);
            GeoPoint northeast = PackageViewUtilsKt.destinationPoint(center, radius, 45.0);

            // Create the rectangular bounds

            LatLngBounds bounds = new LatLngBounds(southwest.toLatLng(), northeast.toLatLng());

            builder.setLocationBias(RectangularBounds.newInstance(bounds));
        }

        startActivityForResult(builder.build(getContext()), 36);
    }

    /**
     * Geocoding runs on the io scheduler and the text is set on the main thread. An empty result
     * clears the field and shows a toast.
     */
    public final void updateAddress() {
        addressLookups.add(Observable
                .fromCallable(this::reverseGeocode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(address -> {
                    if (!TextUtils.isEmpty(address)) {
                        locationEdit.setText(address);
                    } else {
                        locationEdit.setText(null);
                        Toast.makeText(getContext(),
                                getString(R.string.activity_places_setLocation_geocoderReturnedEmpty_message),
                                Toast.LENGTH_LONG).show();
                    }
                })
                .subscribe());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear, unlike dispose, leaves the container usable for lookups after the view is created
        // again.
        addressLookups.clear();
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        // Code 36 matches openPlaceAutocomplete, and any other code goes to super. A cancelled
        // pick only hides the keyboard.
        if (requestCode == 36) {
            activity.hideSoftInput(locationEdit);
            if (resultCode == Activity.RESULT_OK) {
                locationPicked = true;
                // This local variable is the autocomplete result and shadows the place field,
                // which stays unchanged.
                com.google.android.libraries.places.api.model.Place place = Autocomplete.getPlaceFromIntent(data);
                position = GeoPoint.fromLatLng(place.getLatLng());
                // Jumps without animation to the zoom computed for radius 0, then looks up the
                // address of the picked point.
                mapController.moveCamera(CameraUpdateWrapper.newLatLngZoom(position, PackageViewUtilsKt.calculateZoom(0.0F)), null);
                updateAddress();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener and context are set only when the host implements PlaceListener; otherwise
        // listener stays null.
        if (context instanceof PlaceListener) {
            this.listener = (PlaceListener) context;
            this.context = context;
        }
    }

    @Override
    public void onCreateOptionsMenu(
            Menu menu,
            MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.places, menu);
        // Add and delete are shown only for a stored place, and edit is always removed.
        if (!isEditMode()) {
            menu.removeItem(R.id.add_place);
            menu.removeItem(R.id.delete_place);
        }
        menu.removeItem(R.id.edit_place);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup,
            @Nullable Bundle savedInstanceState) {
        // The views are bound before loadMap because initMap, run when the map is ready, uses
        // them.
        View viewRoot = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        geocoder = new Geocoder(getContext());
        radiusSeekBar = viewRoot.findViewById(R.id.activity_place_set_location_seek_bar);
        placeNameEdit = viewRoot.findViewById(R.id.activity_place_set_location_place_name_edit_text);
        locationEdit = viewRoot.findViewById(R.id.activity_place_set_location_place_location_edit_text);
        mapLayout = viewRoot.findViewById(R.id.map_layout);
        ImageView mapPoiImageView = viewRoot.findViewById(R.id.activity_place_set_location_icon_image_view);
        Button nextButton = viewRoot.findViewById(R.id.activity_place_set_location_save_button);

        // Without Play Services the location field is hidden and Places is never initialised, so
        // autocomplete cannot be opened.
        if (PlayServicesChecker.isGmsAvailable(getContext())) {
            locationEdit.setVisibility(View.VISIBLE);
            if (!Places.isInitialized()) {
                Places.initialize(getActivity().getApplicationContext(), getString(R.string.google_api_key));
            }
        } else {
            locationEdit.setVisibility(View.GONE);
        }

        mapController.loadMap(mapLayout, () -> {
            initMap(mapPoiImageView);
        });

        // In show-place-only mode, the host activity's intent is replaced with one holding the
        // same flag and an ID of Long.MIN_VALUE.
        if (getArguments() != null && getArguments().getBoolean("pl.fenlalia.gjd.IntentExtras.show_place_only")) {
            ((Activity) context).setIntent(new Intent().putExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE)
                    .putExtra("pl.fenlalia.gjd.IntentExtras.show_place_only", true));
        }

        nextButton.setOnClickListener(view -> {
            AnalyticsHelper.logEvent(
                    "PlaceSetLocation",
                    isEditMode() ? "edit_mode" : "new_place",
                    "next_button");
            PackageViewUtilsKt.hideKeyboard(nextButton);
            savePlace();
        });

        return viewRoot;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Deletion needs the dialog's positive button; the DELETE request reports back to this
        // fragment's onSuccess.
        if (id == R.id.delete_place) {
            PackageViewUtilsKt.showDialog(getActivity(), null,
                    getString(R.string.activity_places_setLocation_placeDeletionConfirmation_p1, place.name),
                    getString(R.string.delete), getString(R.string.cancel), (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AnalyticsHelper.logEvent(
                                    "PlaceSetLocation",
                                    "edit_mode",
                                    "delete_button");
                            sendRequest(new CrudPlaceRequest(CrudActionType.DELETE, place), this);
                        }
                    });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void savePlace() {
        // The name must be 1 to 30 characters of ASCII letters, the listed accented letters,
        // digits and spaces, with no leading or trailing space. For example, "Home 2" passes,
        // while " Home" and a 31-character name show the malformed-name toast.
        if (TextUtils.isEmpty(placeNameEdit.getText())) {
            Toast.makeText(
                    getContext(),
                    getString(R.string.activity_places_setLocation_placeName_empty),
                    Toast.LENGTH_LONG).show();
        } else {
            String name = placeNameEdit.getText().toString();
            boolean isValid = !TextUtils.isEmpty(name) &&
                    !name.startsWith(" ") && !name.endsWith(" ") &&
                    name
                            .matches("[a-z\u0105\u0107\u0119\u0142\u0144\u00f3\u015b\u017a\u017cA-Z\u0104\u0106\u0118\u0141\u0143\u00d3\u015a\u017b\u01790-9 ]{1,30}");

            if (!isValid) {
                Toast.makeText(
                        getContext(),
                        getString(R.string.activity_places_setLocation_placeNameMalformed),
                        Toast.LENGTH_LONG).show();
            } else {
                // Only after validation are the name, radius and map centre copied into place, so
                // a rejected name leaves place unchanged.
                place.name = placeNameEdit.getText().toString();
                place.radius = getRadius();
                place.latitude = position.latitude;
                place.longitude = position.longitude;
                // A stored place is updated and a new one is created; either way, the result
                // reaches onSuccess.
                CrudPlaceRequest request = new CrudPlaceRequest(isEditMode() ?
                        CrudActionType.UPDATE :
                        CrudActionType.CREATE, place);
                serverActivity.executeRequestWithOptions(request, this, true);
            }
        }
    }

    /**
     * Removes both parts of the previous overlay before adding a new circle, so only one circle
     * shows. It is centred on position, with the seek bar radius, a 2 px stroke and colours from
     * the theme.
     */
    public final void redrawCircle() {
        if (circleOverlay != null) {
            if (circleOverlay.dataSource != null) {
                circleOverlay.dataSource.remove();
            }
            if (circleOverlay.request != null) {
                circleOverlay.request.remove();
            }
        }
        Context context = getContext();
        // checks mapControllers instance
        CircleWrapper circle = null;
        int radius = getRadius();
        // Clamps the radius so the circle is never given a negative value.
        if (radius < 0) {
            radius = 0;
        }
        if (mapController != null) {
            CircleOptionsBuilder circleOptions = CircleOptionsBuilder.create();
            CircleOptions options = circleOptions.options;
            if (options != null) {
                options.center(position.toLatLng());
            }
            circleOptions.radius(radius);
            circleOptions.strokeColor(NotificationHelper.resolveThemeColor(context, R.attr.placeCircleStokeColor));
            circleOptions.strokeWidth(2);
            circleOptions.fillColor(NotificationHelper.resolveThemeColor(context, R.attr.placeCircleFillColor));
            circle = mapController.addCircle(circleOptions);
        }
        circleOverlay = new DataPair(null, circle);
    }
}
