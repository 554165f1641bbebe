/*
 * Applies a login result. It stores the payload as the application's data store, updates the
 * session config and the saved address, and sends a local redraw broadcast. It then sets the
 * analytics user id and a list of user properties derived from the data. After analytics is
 * enabled, it registers any stored FCM token and starts the live tracking service when the app has
 * live tracking. It returns the same payload it was given.
 */
package app.analytics;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import app.dialog.PackageViewUtilsKt;
import app.model.UserData;
import app.model2.ParcelableContainer;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.ConnectedObject;
import pl.fenlalia.gjd.beans.Place;
import pl.fenlalia.gjd.service.LiveTrackingService;

public class LoginAnalytics {
	public static UserData trackLogin(Context context, ParcelableContainer result) {
		UserData data = result.payload;

		AppPrefs.putString("last_msisd", data.address);

		// The data store is assigned before the redraw broadcast below, so it is already in place
		// when that broadcast goes out.
		GJDApplication.instance.dataStore = data;
		GJDApplication.instance.config.upsellSchemaUrl = GJDApplication.instance.getString(R.string.upsell_schema_url_p1, GJDApplication.instance.getServerConfiguration().getServerAddress());
		GJDApplication.instance.config.sessionId = data.getLogin();

		PackageViewUtilsKt.applyUserMsisdn(context, data.address);
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pl.fenlalia.gjd.action.REDRAW_CHILDREN_DATA"));

		GJDApplication.instance.getGaTracker().set("&uid", result.payload.msisdnPrefix);
		FirebaseAnalytics analytics = GJDApplication.instance.getAnalytics();
		analytics.setUserId(result.payload.msisdnPrefix);

		List<Pair<String, String>> userProperties = new ArrayList<>();

		// is_ssp is "1" only when the address equals one of the two fixed values.
		boolean isSsp = "123456789".equals(result.payload.address) || "987654321".equals(result.payload.address);
		userProperties.add(new Pair<>("is_ssp", (isSsp ? "1" : "0")));

		userProperties.add(new Pair<>("user_flow", data.carrierName));
		// The wall-clock time in milliseconds at the moment this login is tracked.
		userProperties.add(new Pair<>("last_login_timestamp", String.valueOf(System.currentTimeMillis())));
		userProperties.add(new Pair<>("places_count", String.valueOf(data.places.size())));
		userProperties.add(new Pair<>("children_count", String.valueOf(data.children.size())));
		userProperties.add(new Pair<>("trackers_count", String.valueOf(data.trackers.size())));
		// Reports the enum constant name of the highest subscription.
		userProperties.add(new Pair<>("subscription", data.subscription.getHighestSubscription().name()));
		userProperties.add(new Pair<>("sim_card_type", String.valueOf(data.simType.getValue())));
		userProperties.add(new Pair<>("locon_user_id", result.payload.msisdnPrefix));

		boolean hasSelf = false;
		long tsMax = 0;
		long tsSelf = 0;

		// tsMax ends as the newest location timestamp among all children, or 0 when there are
		// none. tsSelf is the timestamp of the child whose msisdn equals the user's address, taken
		// from the last match if several match, and stays 0 when none does.
		for (Child child : data.children) {
			tsMax = Math.max(tsMax, child.getLocationTimestamp());
			boolean isSelf = child.getMsisdn().equals(data.address);
			hasSelf |= isSelf;
			if (isSelf) {
				tsSelf = child.getLocationTimestamp();
			}
		}

		userProperties.add(new Pair<>("has_self", hasSelf ? "1" : "0"));
		userProperties.add(new Pair<>("last_self_location_time", String.valueOf(tsSelf)));
		userProperties.add(new Pair<>("last_child_location_time", String.valueOf(tsMax)));

		// Counts places that have at least one connected object whose event type is set and not
		// NONE; the break makes each place count once. Example: places with objects [NONE], [NONE,
		// another type] and [] give 1.
		int activePlaces = 0;
		for (Place place : data.places) {
			if (!place.connectedObjects.isEmpty()) {
				for (ConnectedObject object : place.connectedObjects) {
					if (object.eventType != null && !ConnectedObject.EventType.NONE.equals(object.eventType)) {
						activePlaces++;
						break;
					}
				}
			}
		}

		userProperties.add(new Pair<>("active_places_count", String.valueOf(activePlaces)));

		// All collected properties are passed in one call, and analytics is enabled only after
		// that.
		AnalyticsHelper.setUserProperties(userProperties);
		AnalyticsHelper.setAnalyticsEnabled(true);

		String fcmToken = AppPrefs.getFcmToken();
		if (!TextUtils.isEmpty(fcmToken)) {
			GJDApplication.instance.registerFcm(fcmToken);
		}

		if (GJDApplication.instance.hasLiveTracking()) {
			context.startService(new Intent(context, LiveTrackingService.class));
		}

		return data;
	}
}
