/*
 * Map item for a saved place that holds an id, category, name, coordinates, radius and connected
 * objects. On the map it shows an inflated layout whose only filled field is the name. Selecting
 * the marker hides its info window and opens PlacesActivity for this place's id. Equality and
 * hashing depend only on id, so two Place instances with the same id are interchangeable in sets
 * and maps.
 */
package pl.fenlalia.gjd.beans;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.model.MapItem;
import app.ui.map.MarkerSelectionListener;
import app.maps.model.GeoPoint;
import app.maps.model.MarkerWrapper;

import java.io.Serializable;
import java.util.ArrayList;

import pl.fenlalia.gjd.activity.PlacesActivity;
import pl.fenlalia.gjd_zwd.R;

public class Place extends MapItem implements Serializable {
    /**
     * Defaults to 0; this value is the only input to hashCode and to equals between places.
     */
    public long id = 0;
    /**
     * Defaults to OTHER, so a new place starts with a category rather than null.
     */
    public PlaceCategory category = PlaceCategory.OTHER;
    public String name;
    public Double latitude, longitude;
    public int radius;
    public ArrayList<ConnectedObject> connectedObjects = new ArrayList<ConnectedObject>();

    public long getId() {
        return id;
    }

/**
 * Builds a new GeoPoint on every call from the current latitude and longitude.
 */
public GeoPoint getLocation(){
	return new GeoPoint(latitude, longitude);
}

    @Override
    public View createView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout params of the root view are not applied; only
        // the name text view is filled.
        View mLayout = layoutInflater.inflate(R.layout.activity_main_map_place_marker_info, null);
        TextView nameTextView = (TextView) mLayout.findViewById(R.id.place_marker_info_name_text_view);
        nameTextView.setText(name);
        return mLayout;
    }

    @Override
    public MarkerSelectionListener createHolder(final Context cntx) {
        return new MarkerSelectionListener() {
            // Hides the info window first. It then starts PlacesActivity from the captured context
            // with this place's id and a flag asking to show only that place.
            public void onMarkerSelected(MarkerWrapper marker) {
                marker.hideInfoWindow();
                Intent intent = new Intent(cntx, PlacesActivity.class);
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", getId());
                intent.putExtra("pl.fenlalia.gjd.IntentExtras.show_place_only", true);
                cntx.startActivity(intent);
            }

        };
    }

    /**
     * Each category carries a value from 1 to 9, an icon and a name string. FUN and FRIEND share
     * one icon, and SPORT and RELAX share another.
     */
    public enum PlaceCategory {
        HOME(1, R.drawable.ic_place_home_smaller, R.string.places_category_home),
        SCHOOL(2, R.drawable.ic_place_school_smaller, R.string.places_category_school),
        FAMILY(3, R.drawable.ic_family_smaller, R.string.places_category_family),
        FUN(4, R.drawable.ic_place_enterteinment_smaller, R.string.places_category_fun),
        FRIEND(5, R.drawable.ic_place_enterteinment_smaller, R.string.places_category_friends),
        SPORT(6, R.drawable.ic_sport_smaller, R.string.places_category_sport),
        RELAX(7, R.drawable.ic_sport_smaller, R.string.places_category_relax),
        WORK(8, R.drawable.ic_place_work_smaller, R.string.places_category_work),
        OTHER(9, R.drawable.ic_place_other, R.string.other);

        public int mValue;

        @DrawableRes
        public int mIconResId;

        @StringRes
        public int mCategoryNameResId;

        PlaceCategory(int value, @DrawableRes int iconResId,
                      @StringRes int categoryNameResId) {
            mValue = value;
            mIconResId = iconResId;
            mCategoryNameResId = categoryNameResId;
        }

        /**
         * Linear scan on mValue; a value with no match, such as 0, returns null, not OTHER.
         */
        public static PlaceCategory getByValue(int value) {
            for (PlaceCategory item : values()) {
                if (item.getValue() == value) {
                    return item;
                }
            }

            return null;
        }

        @DrawableRes
        public int getIconResId() {
            return mIconResId;
        }

        @StringRes
        public int getCategoryNameResId() {
            return mCategoryNameResId;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Changes the value on the shared enum constant, which affects every later getByValue
         * lookup in the process.
         */
        public void setValue(int value) {
            mValue = value;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two places compare by id alone, so differences in name or coordinates are ignored;
        // objects that are not a Place go to the superclass equals.
        if (o instanceof Place) {
            return ((Place) o).id == id;
        }
    	return super.equals(o);
    }

    @Override
    public int hashCode() {
    	// Folds the 64-bit id into an int the same way Long.hashCode does, for example id 5 gives
    	// 5, which keeps it consistent with the id-based equals.
    	return (int) (id ^ (id >>> 32));
    }


}
