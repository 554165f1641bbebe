/*
 * Reacts to every radius seek bar change, whether from the user or set in code. It logs an
 * analytics event labelled edit_mode or new_place, recentres the map on the fragment's position at
 * a zoom computed from the current radius, and redraws the circle. Touch start and stop do
 * nothing.
 */
package app.mypackages;

import android.widget.SeekBar;

import app.analytics.AnalyticsHelper;
import app.dialog.PackageViewUtilsKt;
import app.ui.map.CameraUpdateWrapper;

public class RadiusSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	public final PlaceSetLocationFragment fragment;

	public RadiusSeekBarListener(final PlaceSetLocationFragment freshFragment) {
		fragment = freshFragment;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		AnalyticsHelper.logEvent("PlaceSetLocation", PlaceSetLocationFragment.hasPlace(fragment) ? "edit_mode" : "new_place", "radious_resized");
		fragment.mapController.moveCamera(CameraUpdateWrapper.newLatLngZoom(fragment.position, PackageViewUtilsKt.calculateZoom(fragment.getRadius())), null);
		fragment.redrawCircle();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
