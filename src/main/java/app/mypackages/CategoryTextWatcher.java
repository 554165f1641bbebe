/*
 * Keeps a place's category in step with the typed text. On each change, the text is compared,
 * ignoring case, with each category's localized name in enum order. The first name that starts the
 * text becomes the fragment's place category, no match means OTHER, and the icon view then shows
 * that category's icon.
 */
package app.mypackages;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

import pl.fenlalia.gjd.beans.Place;

public class CategoryTextWatcher implements TextWatcher {
	public final ImageView iconView;
	public final PlaceSetLocationFragment fragment;

	public  CategoryTextWatcher(PlaceSetLocationFragment freshFragment, ImageView view) {
		fragment = freshFragment;
		iconView = view;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		boolean isOPAR = false;
		for (Place.PlaceCategory category : Place.PlaceCategory.values()) {
			// A match needs the whole category name as a prefix of the text, so typing only part
			// of a name gives OTHER.
			if (s.toString().toLowerCase().startsWith(fragment.getString(category.getCategoryNameResId()).toLowerCase())) {
				fragment.place.category = category;
				isOPAR = true;
				break;
			}
		}
		if (!isOPAR) {
			fragment.place.category = Place.PlaceCategory.OTHER;
		}
		iconView.setImageResource(fragment.place.category.getIconResId());
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
