package app.mypackages;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;

import app.dialog.PackageViewUtilsKt;
import app.maps.model.BoundsBuilder;
import app.maps.model.GeoPoint;
import app.model.TrackableObject;
import app.permission.PermissionCallback;
import app.ui.map.CameraUpdateWrapper;

import java.util.ArrayList;

import pl.fenlalia.gjd.GJDApplication;

/**
 * When permission is denied, the map is fitted to all tracked objects with a position. When it is
 * granted, the map shows the user's location and is centred on the last known location.
 */
public class LocationCallbackImpl implements PermissionCallback  {

	public final PlaceSetLocationFragment fragment;

	public LocationCallbackImpl(final PlaceSetLocationFragment freshFragment) {
		fragment = freshFragment;
	}

	@Override public void onDenied() {
		// Sized to the sum of both lists. Own tracked objects come first, then the other tracked
		// objects.
		ArrayList<TrackableObject> objects = new ArrayList<>(GJDApplication.instance.dataStore.children.size() + GJDApplication.instance.dataStore.trackers.size());
		objects.addAll(GJDApplication.instance.dataStore.children);
		objects.addAll(GJDApplication.instance.dataStore.trackers);
		// Created on the first object that has a position. If it stays null, no object had one and
		// the camera is left unmoved.
		BoundsBuilder boundsBuilder = null;
		for (TrackableObject trackableObject : objects) {
			if (trackableObject.getLatLng() == null) {
				continue;
			} else if (boundsBuilder == null) {
				boundsBuilder = new BoundsBuilder();
			}
			boundsBuilder.include(trackableObject.getLatLng());
		}
		if (boundsBuilder != null) {
			PackageViewUtilsKt.extendBounds(boundsBuilder);
			PlaceSetLocationFragment.moveCamera(fragment, boundsBuilder);
			CameraPosition cameraPosition = fragment.mapController.getCameraPosition().cameraPosition;
			// Do not zoom in closer than level 13
			if ((cameraPosition != null ? cameraPosition.zoom : 0.0) > 13.0) {
				fragment.animateCamera(fragment.mapController.getCameraPosition().getTarget(), 13.0f);
			}
		}
	}

	@Override public void onGranted() {
		// The my-location layer is switched on only in the granted path.
		fragment.mapController.setMyLocationEnabled(true);
		fragment.requestLastLocation(this::handleLocation);
	}

	/**
	 * The zoom comes from the current radius, so the map scale follows the selected radius.
	 */
	public void handleLocation(final Location location) {
		fragment.mapController.moveCamera(
				CameraUpdateWrapper.newLatLngZoom(new GeoPoint(
								location.getLatitude(), location.getLongitude()),
						PackageViewUtilsKt.calculateZoom(fragment.getRadius())), null);
	}
}
