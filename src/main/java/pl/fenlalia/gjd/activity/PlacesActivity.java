/*
 * Switches one ViewFlipper between the place list (child 0) and a fragment container (child 1),
 * which holds either a place's events or its location editor. onCreate picks the first view from
 * the ID extra. The fragments report back through the PlaceListener callbacks, which update the
 * application's place collection and then move to another view. Navigation never uses the fragment
 * back stack: onBackPressed offers the back key to a StackFragment first, then falls back to
 * showList, which finishes the activity whenever it was started with an ID.
 */
package pl.fenlalia.gjd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.listener.PlaceListener;
import app.model.TrackableObject;
import app.mypackages.PlaceSetLocationFragment;
import app.ui.base.StackFragment;
import app.ui.handlers.PlaceSetEventsFragment;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.GJDActivity;
import pl.fenlalia.gjd.beans.Place;
import pl.fenlalia.gjd_zwd.R;

/**
 * The user's places: the list, a place's events (PlaceSetEventsFragment) and its location editor
 * (PlaceSetLocationFragment). Started for one place (extra ID, 0 for a new one) it closes when that
 * place is done; result -42 reports an added place.
 */
public class PlacesActivity extends GJDActivity implements PlaceListener {

    public ViewFlipper viewFlipper;
    public ListView placesList;

    /**
     * Opens the editor of a new place, placed where the given child or tracker is.
     */
    public static Intent newIntent(Context context, TrackableObject object, String origin) {
        // The ID is always 0 here, so onCreate opens the location editor, and a later showList
        // finishes the activity because the ID extra is present.
        Intent intent = new Intent(context, PlacesActivity.class);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.ORIGIN", origin);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", 0L);
        // Without a location the PLACE extra is left out and the editor gets a null place;
        // otherwise the place carries only the coordinates.
        if (object != null && object.getLatLng() != null) {
            Place place = new Place();
            place.latitude = object.getLatLng().latitude;
            place.longitude = object.getLatLng().longitude;
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.PLACE", place);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no valid session onCreate stops before any view is set, leaving viewFlipper and
        // placesList null.
        if (!sessionValid) {
            return;
        }
        setContentView(R.layout.activity_places);
        viewFlipper = findViewById(R.id.activity_places_view_flipper);
        placesList = findViewById(R.id.activity_places_list);
        placesList.setOnItemClickListener((parent, view, position, id) ->
                showPlace(((Place) parent.getItemAtPosition(position)).id));
        findViewById(R.id.activity_places_add_button).setOnClickListener(v -> editPlace(0L, null));

        // Long.MIN_VALUE marks a missing extra: 0 opens the editor for a new place, any other
        // value (say 7) shows that place's events, and no extra shows the list.
        long id = getIntent().getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE);
        if (id == 0L) {
            editPlace(0L, (Place) getIntent().getSerializableExtra("pl.fenlalia.gjd.IntentExtras.PLACE"));
        } else if (id != Long.MIN_VALUE) {
            showPlace(id);
        } else {
            showList();
        }
    }

    public final void showList() {
        // Started for one place, the activity has no list to go back to, so returning to the list
        // closes it instead.
        if (getIntent().hasExtra("pl.fenlalia.gjd.IntentExtras.ID")) {
            finish();
            return;
        }
        viewFlipper.setDisplayedChild(0);
        // A new adapter is built on every call, so the list shows the application's places as they
        // are at that moment.
        placesList.setAdapter(new ArrayAdapter<Place>(this, R.layout.place_item, R.id.place_item_name_text_view,
                GJDApplication.instance.getPlaces()) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The superclass fills the name view from the item's toString; the next lines
                // overwrite it with the place name and add the category icon.
                View view = super.getView(position, convertView, parent);
                Place place = getItem(position);
                ((TextView) view.findViewById(R.id.place_item_name_text_view)).setText(place.name);
                ((ImageView) view.findViewById(R.id.place_item_image_view)).setImageResource(place.category.getIconResId());
                return view;
            }
        });
    }

    public final void showPlace(long id) {
        showFragment(new PlaceSetEventsFragment(), id, null);
    }

    public final void editPlace(long id, Place place) {
        showFragment(new PlaceSetLocationFragment(), id, place);
    }

    /**
     * The fragment reads ID and PLACE from its arguments, and PLACE may be null. The replace is
     * not added to the back stack, so back navigation goes through onBackPressed.
     */
    public final void showFragment(Fragment fragment, long id, Place place) {
        Bundle args = new Bundle();
        args.putLong("pl.fenlalia.gjd.IntentExtras.ID", id);
        args.putSerializable("pl.fenlalia.gjd.IntentExtras.PLACE", place);
        fragment.setArguments(args);
        viewFlipper.setDisplayedChild(1);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_places_fragment_container, fragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // viewFlipper is null when onCreate returned early, so back then goes straight to the
        // superclass.
        if (viewFlipper != null && viewFlipper.getDisplayedChild() == 1) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_places_fragment_container);
            // A StackFragment that handles back itself keeps the screen; any other fragment, or
            // one that declines, returns to the list.
            if (!(fragment instanceof StackFragment) || !((StackFragment) fragment).handleBackPressed()) {
                showList();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * An edited place was saved: it replaces the stored one and its events are shown.
     */
    @Override
    public void onPlaceAdded(Place place) {
        // Removing first means an entry equal to place, by Place's equals, is replaced rather than
        // listed twice.
        GJDApplication.instance.getPlaces().remove(place);
        GJDApplication.instance.getPlaces().add(place);
        showPlace(place.id);
    }

    /**
     * Closes the place; from the location editor this is its deletion.
     */
    @Override
    public void onPlaceDeleted(long id) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_places_fragment_container);
        // Only the location editor deletes from the stored places; the same callback from the
        // events fragment just returns to the list.
        if (fragment instanceof PlaceSetLocationFragment) {
            GJDApplication.instance.getPlaces().removeIf(place -> place.id == id);
        }
        showList();
    }

    @Override
    public void onPlaceOpened(long id) {
        // Opening a place from its events screen switches to that place's location editor.
        editPlace(id, null);
    }

    /**
     * A new place was created with this id: it is stored and its events are shown.
     */
    @Override
    public void onPlaceUpdated(long id, Place place) {
        place.id = id;
        GJDApplication.instance.getPlaces().remove(place);
        GJDApplication.instance.getPlaces().add(place);
        // The result stays set if the user later backs out, so the caller still receives -42.
        setResult(-42);
        showPlace(id);
    }
}
