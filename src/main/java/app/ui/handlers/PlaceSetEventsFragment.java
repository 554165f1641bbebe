/*
 * Lets the user pick, for one saved place, which children and GPS trackers trigger enter and leave
 * events, and shows the place on a map. onCreateView loads the place by the ID argument, merges
 * its existing connections with every known child and tracker into rows for ChildEventsAdapter,
 * and starts map set-up, whose ready callback setupMap draws the marker and radius circle.
 * Checkbox changes write the event type straight into each row's ConnectedObject; saveChanges then
 * rebuilds place.connectedObjects from rows whose type is not NONE and sends an UPDATE request.
 * The PlaceListener host set in onAttach is called to open the editor and, after saving or on
 * back, with onPlaceDeleted. The map wrapper follows the fragment's lifecycle callbacks.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import app.analytics.AnalyticsHelper;
import app.analytics.ImageCache;
import app.listener.PlaceListener;
import app.maps.model.GeoPoint;
import app.maps.model.MarkerOptionsBuilder;
import app.model.TrackableObject;
import app.model2.BaseBean;
import app.model2.LongValue;
import app.mypackages.BaseServerFragment;
import app.net.request.CrudPlaceRequest;
import app.network.ResultCallbackAdapter;
import app.ui.map.CameraUpdateWrapper;
import app.ui.map.CircleOptionsBuilder;
import app.ui.map.GoogleMapWrapper;
import app.util.ImageUtils;

import common.internal.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.ChildEditActivity;
import pl.fenlalia.gjd.activity.MainMapActivity;
import pl.fenlalia.gjd.beans.ConnectedObject;
import pl.fenlalia.gjd.beans.Place;
import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd_zwd.R;

public class PlaceSetEventsFragment extends BaseServerFragment {

    /**
     * Set in onCreateView from GJDApplication; setupMap, the click handlers and isEditMode all
     * read it, so none of them may run earlier.
     */
    public Place            place;
    /**
     * Assigned in onAttach, which throws if the host does not implement PlaceListener.
     */
    public PlaceListener    listener;
    /**
     * Gets an adapter only when at least one child or tracker exists; saveChanges checks for a
     * null adapter.
     */
    public ListView         childListView;
    /**
     * Receives the fragment's lifecycle events through the overrides in the wrapper region below.
     */
    public GoogleMapWrapper mapManager = new GoogleMapWrapper();

    public Button    saveButton;

    /**
     * Shared by the map click, marker click and edit menu item handlers; the host receives the
     * place id.
     */
    public final void openPlaceEditor() {
        listener.onPlaceOpened(place.id);
    }

    public void setupMap() {
        mapManager.setOnMapClickListener(latLng -> {
            AnalyticsHelper.logEvent(
                            "PlaceSetEvents",
                            isEditMode() ? "edit_mode" : "new_place",
                            "map"
            );
            openPlaceEditor();
        });
        mapManager.setOnMarkerClickListener(marker -> {
            AnalyticsHelper.logEvent(
                            "PlaceSetEvents",
                            isEditMode() ? "edit_mode" : "new_place",
                            "marker"
            );
            openPlaceEditor();
            // Returning true consumes the marker click, so the map's default marker handling does
            // not run after the editor is opened.
            return true;
        });
        // place.radius is integral because it is assigned to an int below, so radius / 500
        // truncates before halving: radius 1200 gives 2, then 1.0, zoom 12.0; any radius under 500
        // gives zoom 13.0.
        mapManager.animateCamera(
                        CameraUpdateWrapper.newLatLngZoom(
                                        new GeoPoint(place.latitude, place.longitude),
                                        13.0F - place.radius / 500 / 2.0F
                        )
        );

        // rysujemy marker i okrąg miejsca
        Context context = getContext();
        GoogleMapWrapper map = mapManager;
        double latitude = place.latitude;
        double longitude = place.longitude;
        int radius = place.radius;
        place.category.getIconResId();
        // Negative radii are clamped to 0 for the circle only; the zoom above was computed from
        // the raw value.
        if (radius < 0) {
            radius = 0;
        }
        if (map != null) {
            // Clearing first means each setupMap call leaves exactly one marker and one circle.
            map.clear();
            MarkerOptionsBuilder markerBuilder = MarkerOptionsBuilder.create();
            MarkerOptions markerOptions = markerBuilder.options;
            // The builder's options can be null, so every step checks before writing to them.
            if (markerOptions != null) {
                markerOptions.position(new LatLng(latitude, longitude));
            }
            // The marker icon is the location drawable tinted with the theme's colorPrimary.
            Bitmap markerBitmap = ImageUtils.tintDrawable(context, R.drawable.ic_location_marker, NotificationHelper.resolveThemeColor(context, R.attr.colorPrimary));
            MarkerOptions iconOptions = markerBuilder.options;
            if (iconOptions != null) {
                // If building the bitmap descriptor throws, the builder's options are set to null
                // and the builder is still passed to addMarker.
                try {
                    iconOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
                } catch (Exception e) {
                    markerBuilder.options = null;
                }
            }
            map.addMarker(markerBuilder);

            // The circle uses the clamped radius, a 2-pixel stroke and stroke and fill colours
            // resolved from theme attributes.
            CircleOptionsBuilder circleBuilder = CircleOptionsBuilder.create();
            CircleOptions circleOptions = circleBuilder.options;
            if (circleOptions != null) {
                circleOptions.center(new LatLng(latitude, longitude));
            }
            circleBuilder.setRadius(radius);
            circleBuilder.setStrokeColor(NotificationHelper.resolveThemeColor(context, R.attr.placeCircleStokeColor));
            circleBuilder.setStrokeWidth(2.0F);
            circleBuilder.setFillColor(NotificationHelper.resolveThemeColor(context, R.attr.placeCircleFillColor));
            map.addCircle(circleBuilder);
        }
    }

    /**
     * The connection list is cleared before refilling, so a row left at NONE drops its link, and
     * with no adapter (no children or trackers) the place is sent with no connections at all.
     */
    public final void saveChanges() {
        place.connectedObjects.clear();

        Adapter adapter = childListView.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                ConnectedObject connectedObject = (ConnectedObject) adapter.getItem(i);
                if (!ConnectedObject.EventType.NONE.equals(connectedObject.eventType)) {
                    place.connectedObjects.add(connectedObject);
                }
            }
        }

        // The whole place object is sent; the third argument true is passed straight to
        // executeRequestWithOptions.
        CrudPlaceRequest crudPlaceRequest = new CrudPlaceRequest(CrudActionType.UPDATE, place);

        // On success a long toast confirms the save and the host's onPlaceDeleted receives the
        // place id.
        ResultCallbackAdapter responseHandler = new ResultCallbackAdapter() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                LongValue response = (LongValue) baseBean;
                Toast.makeText(getContext(), getString(R.string.global_changesSaved), Toast.LENGTH_LONG).show();
                listener.onPlaceDeleted(place.id);
            }
        };
        serverActivity.executeRequestWithOptions(crudPlaceRequest, responseHandler, true);
    }

    /**
     * Consumes the back press and calls the host without saving; rows built from existing
     * connections share their ConnectedObject instances with place, so checkbox edits on them are
     * already applied.
     */
    @Override
    public boolean handleBackPressed() {
        AnalyticsHelper.logEvent(
                        "PlaceSetEvents",
                        isEditMode() ? "edit_mode" : "new_place",
                        "hardware_back_button"
        );
        listener.onPlaceDeleted(place.id);
        return true;
    }

    //region wrappery

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 27 is the request code used by the add-child button below; on result code -26 the new
        // child's id extra, or Long.MIN_VALUE when absent, is queued in
        // MainMapActivity.awaitingLocalizationIds.
        if (requestCode == 27 && resultCode == -26) {
            long childId = data.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE);
            MainMapActivity.awaitingLocalizationIds.add(childId);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        // sprawdzenie czy parent obsługuje interfejs
        if (context instanceof PlaceListener) {
            this.listener = (PlaceListener) context;
        } else {
            throw new RuntimeException(String.format("Parent of %s must implement %s", PlaceSetEventsFragment.class.getSimpleName(), PlaceListener.class.getSimpleName()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Reuses the shared places menu; onOptionsItemSelected handles only edit_place here.
        inflater.inflate(R.menu.places, menu);
        // usuwamy przycisk usuwania miejsca
        menu.removeItem(R.id.delete_place);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflatedView = super.onCreateView(inflater, container, savedInstanceState);

        // getArguments() must be non-null; Bundle.getLong returns 0 when the ID key is missing,
        // which isEditMode then treats as a new place.
        place = GJDApplication.instance.getPlace(getArguments().getLong("pl.fenlalia.gjd.IntentExtras.ID"));

        childListView = inflatedView.findViewById(R.id.activity_place_set_events_childs_list_view);
        saveButton = inflatedView.findViewById(R.id.activity_place_set_events_save_button);
        View hasChildWrapper = inflatedView.findViewById(R.id.activity_place_set_events_has_child_wrapper);
        View noChildWrapper = inflatedView.findViewById(R.id.activity_place_set_events_no_child_wrapper);
        Button addChildButton = inflatedView.findViewById(R.id.activity_place_set_events_add_child_button);

        // Children are added before trackers, which sets the order of the unconnected rows built
        // below.
        final List<TrackableObject> connectedOrMostImportantTrackables = new ArrayList<>(GJDApplication.instance.getChildren().size() + GJDApplication.instance.getGpsTrackers().size());
        connectedOrMostImportantTrackables.addAll(GJDApplication.instance.getChildren());
        connectedOrMostImportantTrackables.addAll(GJDApplication.instance.getGpsTrackers());

        // jeżeli nie mamy zarejestrowanych dzieci to wyświetlamy komunikat i zezwalamy na dodanie dziecka
        if (connectedOrMostImportantTrackables.isEmpty()) {
            hasChildWrapper.setVisibility(View.GONE);
            noChildWrapper.setVisibility(View.VISIBLE);
            addChildButton.setOnClickListener(v -> {
                AnalyticsHelper.logEvent(
                                "PlaceSetEvents",
                                isEditMode() ? "edit_mode" : "new_place",
                                "add_child"
                );
                startActivityForResult(new Intent(getContext(), ChildEditActivity.class), 27);
            });
        } else {
            hasChildWrapper.setVisibility(View.VISIBLE);
            noChildWrapper.setVisibility(View.GONE);

            List<ConnectedObject> itemList = new ArrayList<>();
            // znajdujemy dzieci które są przypisane
            for (ConnectedObject connectedObject : place.connectedObjects) {
                if (GJDApplication.instance.getTrackerOrChild(connectedObject.getSignedId()) != null) {
                    itemList.add(connectedObject);
                }
            }
            // znajdujemy dzieci które nie zostały przypisane
            for (TrackableObject trackableObject : connectedOrMostImportantTrackables) {
                boolean alreadyConnected = false;
                for (int i = 0; i < place.connectedObjects.size(); i++) {
                    if (place.connectedObjects.get(i).getSignedId() == trackableObject.getId()) {
                        alreadyConnected = true;
                        break;
                    }
                }
                // For a new place each unconnected trackable starts at ENTER_PLACE, so saving
                // without touching the list connects every child and tracker.
                if (!alreadyConnected) {
                    // w trybie edycji nieprzypisane obiekty dostają pusty event
                    itemList.add(new ConnectedObject(trackableObject, isEditMode() ? ConnectedObject.EventType.NONE : ConnectedObject.EventType.ENTER_PLACE));
                }
            }

            // The resource id passed here is the same one getView inflates directly.
            ChildEventsAdapter childEventsAdapter = new ChildEventsAdapter(getContext(), R.layout.activity_place_set_events_place_child_item, itemList);
            childListView.setAdapter(childEventsAdapter);
        }

        saveButton.setOnClickListener(v -> {
            AnalyticsHelper.logEvent(
                            "PlaceSetEvents",
                            isEditMode() ? "edit_mode" : "new_place",
                            "save_button"
            );
            saveChanges();
        });
        // setupMap runs as the map-ready callback, after place has been assigned above.
        mapManager.initMap(inflatedView.findViewById(R.id.map_layout), this::setupMap);

        return inflatedView;
    }

    /**
     * Each lifecycle override below calls super first and then forwards the same event to the map
     * wrapper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapManager.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapManager.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item goes to the superclass.
        if (item.getItemId() == R.id.edit_place) {
            AnalyticsHelper.logEvent(
                            "PlaceSetEvents",
                            isEditMode() ? "edit_mode" : "new_place",
                            "edit_button"
            );
            openPlaceEditor();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapManager.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapManager.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapManager.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapManager.onStop();
    }

    //endregion

    public final boolean isEditMode() {
        // Id 0 marks a new place; the mode changes only analytics labels and the starting event
        // type of unconnected rows.
        return place.id != 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_place_set_events;
    }

    /**
     * Binds each ConnectedObject to an enter and a leave checkbox and writes the chosen EventType
     * back into the item itself.
     */
    public class ChildEventsAdapter extends ArrayAdapter<ConnectedObject> {

        public ChildEventsAdapter(@NonNull Context context, int resource, @NonNull List<ConnectedObject> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = convertView;
            // Only new views are inflated and searched; recycled ones reuse the ChildViewHolder
            // stored under R.id.holder_tag_id.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.activity_place_set_events_place_child_item, parent, false);

                ChildViewHolder viewHolder = new ChildViewHolder();
                viewHolder.imageView = view.findViewById(R.id.place_child_item_child_image);
                viewHolder.nameText = view.findViewById(R.id.place_child_item_child_name);
                viewHolder.enterCheckBox = view.findViewById(R.id.place_child_item_notify_me_when_enters_check_box);
                viewHolder.leaveCheckBox = view.findViewById(R.id.place_child_item_notify_me_when_leaves_check_box);
                view.setTag(R.id.holder_tag_id, viewHolder);
            }

            final ChildViewHolder holder = (ChildViewHolder) view.getTag(R.id.holder_tag_id);
            ConnectedObject childItem = getItem(position);

            ImageCache.getInstance().loadChildImage(
                            GJDApplication.instance
                                            .getTrackerOrChild(
                                                            childItem.getSignedId()
                                            ),
                            holder.imageView,
                            null
            );
            holder.nameText.setText(childItem.objectName);

            // przy inicjalizacji usuwamy listener
            holder.enterCheckBox.setOnCheckedChangeListener(null);
            holder.leaveCheckBox.setOnCheckedChangeListener(null);

            // Because the listeners were removed, these setChecked calls neither log analytics nor
            // rewrite the item's event type.
            ConnectedObject.EventType eventType = childItem.eventType;
            if (ConnectedObject.EventType.ENTER_AND_EXIT_PLACE.equals(eventType)) {
                holder.enterCheckBox.setChecked(true);
                holder.leaveCheckBox.setChecked(true);
            } else if (ConnectedObject.EventType.EXIT_PLACE.equals(eventType)) {
                holder.enterCheckBox.setChecked(false);
                holder.leaveCheckBox.setChecked(true);
            } else if (ConnectedObject.EventType.ENTER_PLACE.equals(eventType)) {
                holder.enterCheckBox.setChecked(true);
                holder.leaveCheckBox.setChecked(false);
            } else {
                holder.enterCheckBox.setChecked(false);
                holder.leaveCheckBox.setChecked(false);
            }

            // One listener serves both boxes and recomputes the type from both states: enter
            // ticked with leave unticked gives ENTER_PLACE, both unticked gives NONE, which
            // saveChanges drops; position is captured here and replaced on every rebind.
            holder.changeListener = (buttonView, isChecked) -> {
                AnalyticsHelper.logEvent(
                                "PlaceSetEvents",
                                isEditMode() ? "edit_mode" : "new_place",
                                "event_type_changed"
                );
                if (holder.leaveCheckBox.isChecked() && holder.enterCheckBox.isChecked()) {
                    getItem(position).eventType = ConnectedObject.EventType.ENTER_AND_EXIT_PLACE;
                } else if (holder.leaveCheckBox.isChecked()) {
                    getItem(position).eventType = ConnectedObject.EventType.EXIT_PLACE;
                } else if (holder.enterCheckBox.isChecked()) {
                    getItem(position).eventType = ConnectedObject.EventType.ENTER_PLACE;
                } else {
                    getItem(position).eventType = ConnectedObject.EventType.NONE;
                }
            };

            holder.enterCheckBox.setOnCheckedChangeListener(holder.changeListener);
            holder.leaveCheckBox.setOnCheckedChangeListener(holder.changeListener);

            return view;
        }

        /**
         * Stored as a view tag so recycled rows skip findViewById; changeListener is the one
         * currently attached to both boxes.
         */
        public class ChildViewHolder {
            public ImageView imageView;
            public TextView nameText;
            public CheckBox enterCheckBox;
            public CheckBox leaveCheckBox;
            public CompoundButton.OnCheckedChangeListener changeListener;
        }
    }
}
