/*
 * Background service that, five seconds after it is created, fetches a LiveTrackingPingRequest
 * through GJDApplication.communicator and hands the result to a LiveTrackingPingCallback bound to
 * the service. updateTrackers takes a ping response and the service instance. It checks the
 * per-tracker expiry times kept in GJDApplication and announces battery band changes and due
 * extensions through local broadcasts. It then copies each reported position into the app's
 * GpsTracker objects and broadcasts the ids to redraw. The static running flag follows the service
 * lifecycle: it is set in onCreate and cleared in onDestroy.
 */
package pl.fenlalia.gjd.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.service.LiveTrackingPingCallback;
import app.network.ApiResult;
import app.net.request.LiveTrackingPingRequest;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.MainMapActivity;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.communication.frames.response.TrackerLiveTrackingPingResponse;

public class LiveTrackingService extends Service {
	/**
	 * Used by updateTrackers as the battery band last announced (80, 60, 40, 20, 15, 10 or 5). It
	 * starts at 100, so the first reading that falls in any band is announced. One value serves
	 * every tracker the service handles.
	 */
	public int refreshInterval = 100;
	/**
	 * Handle for the pending start-up timer; it is disposed in onCreate before a new timer is made
	 * and in onDestroy, so requestLocations does not fire after the service is gone.
	 */
	public Disposable timerDisposable;
	/**
	 * Static, so isRunning can be asked without a service instance; true from onCreate until
	 * onDestroy.
	 */
	public static boolean running = false;

	/**
	 * The given service supplies the stored band and the context for broadcasts. The steps run in
	 * order: empty-response stop, expiry checks, position copy, redraw broadcast.
	 */
	public static void updateTrackers(LiveTrackingService liveTrackingService, TrackerLiveTrackingPingResponse response) {
		// An empty tracker list clears every expiry and asks the service to stop. The method still
		// goes on, but with the map cleared no entry is due, and the redraw broadcast carries an
		// empty id list.
		if (response.trackers.isEmpty()) {
			GJDApplication.instance.liveTrackingExpiries.clear();
			liveTrackingService.stopSelf();
		}

		// liveTrackingExpiries maps a tracker id to a time in epoch milliseconds. An entry is due
		// once the current time reaches that value.
		Set<Map.Entry<Long, Long>> liveTrackingExpiries = GJDApplication.instance.liveTrackingExpiries.entrySet();

		// Only entries whose expiry time has been reached are handled; entries still in the future
		// are skipped.
		for (Map.Entry<Long, Long> entry : liveTrackingExpiries)
			if (System.currentTimeMillis() >= entry.getValue()) {
				long trackerId = entry.getKey();
				// Linear search for the due tracker in the response. It stays null when the
				// response does not report that id, which skips the battery check but not the
				// extend broadcast.
				TrackerLiveTrackingPingResponse.TrackerPosition tracker = null;
				for (TrackerLiveTrackingPingResponse.TrackerPosition trackerInfo : response.trackers) {
					if (trackerInfo.getTrackerId() == trackerId) {
						tracker = trackerInfo;
						break;
					}
				}

				// A battery level equal to the stored band skips the band checks. Example: stored
				// 100, level 55 fails the 61..80 range and matches 41..60, so 60 is stored and one
				// LIVE_TRACKING_INFO is sent. A later level 50 matches no branch because 60 is
				// already stored, so nothing is sent. Levels above 80, or 0 and below, match no
				// band.
				if (tracker != null && tracker.getBatteryLevel() != liveTrackingService.refreshInterval) {
					int batteryLevel = tracker.getBatteryLevel();
					boolean shouldSend = false;

					// Notify once each time the battery level enters a new band
					if (liveTrackingService.refreshInterval != 80 && batteryLevel <= 80 && batteryLevel > 60) {
						liveTrackingService.refreshInterval = 80;
						shouldSend = true;
					}
					else if (liveTrackingService.refreshInterval != 60 && batteryLevel <= 60 && batteryLevel > 40) {
						liveTrackingService.refreshInterval = 60;
						shouldSend = true;
					}
					else if (liveTrackingService.refreshInterval != 40 && batteryLevel <= 40 && batteryLevel > 20) {
						liveTrackingService.refreshInterval = 40;
						shouldSend = true;
					}
					else if (liveTrackingService.refreshInterval != 20 && batteryLevel <= 20 && batteryLevel > 15) {
						liveTrackingService.refreshInterval = 20;
						shouldSend = true;
					}
					else if (liveTrackingService.refreshInterval != 15 && batteryLevel <= 15 && batteryLevel > 10) {
						liveTrackingService.refreshInterval = 15;
						shouldSend = true;
					}
					else if (liveTrackingService.refreshInterval != 10 && batteryLevel <= 10 && batteryLevel > 5) {
						liveTrackingService.refreshInterval = 10;
						shouldSend = true;
					}
					else if (liveTrackingService.refreshInterval != 5 && batteryLevel <= 5 && batteryLevel > 0) {
						liveTrackingService.refreshInterval = 5;
						shouldSend = true;
					}

					if (shouldSend) {
						// Carries only the tracker id under the IntentExtras.ID key.
						Intent intent = new Intent("pl.fenlalia.gjd.LIVE_TRACKING_INFO");
						intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", tracker.getTrackerId());
						LocalBroadcastManager
								.getInstance(liveTrackingService.getApplicationContext())
								.sendBroadcast(intent);
					}
				}

				// Sent for every due entry, whether or not the response listed that tracker.
				Intent intent = new Intent("pl.fenlalia.gjd.LIVE_TRACKING_EXTEND");
				intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", entry.getKey());
				LocalBroadcastManager.getInstance(liveTrackingService.getApplicationContext()).sendBroadcast(intent);
			}

		// Ids are collected in a set, so a tracker reported twice is redrawn once, holding the
		// values of its last occurrence.
		Set<Long> foundTrackers = new HashSet<>();
		for (TrackerLiveTrackingPingResponse.TrackerPosition trackerPosition : response.trackers) {
			// Position, description, accuracy, timestamp, source, battery and uptime are copied
			// onto the GpsTracker that GJDApplication returns for that id.
			GpsTracker tracker = GJDApplication.instance.getGpsTracker(trackerPosition.getTrackerId());
			tracker.setLatLng(trackerPosition.latitude, trackerPosition.longitude);
			tracker.setLocationDescription(trackerPosition.description);
			tracker.setLocationAccuracy(trackerPosition.accuracy);
			tracker.setLocationTimestamp(trackerPosition.locationTimestamp);
			tracker.setLocationSource(trackerPosition.locationSource);
			tracker.setBatteryLevel(trackerPosition.getBatteryLevel());
			tracker.setLiveTrackingEstUpTime(trackerPosition.estimatedUptime);

			foundTrackers.add(tracker.getId());
		}

		Intent intent = new Intent("pl.fenlalia.gjd.action.REDRAW_CHILDREN_DATA");
		// The set is copied into an ArrayList for the extra; its order follows HashSet iteration,
		// not response order.
		intent.putExtra("pl.fenlalia.gjd.CHILDREN_IDS", new ArrayList<>(foundTrackers));
		LocalBroadcastManager.getInstance(liveTrackingService.getApplicationContext()).sendBroadcast(intent);

		// When the main map is not active, the ids are also queued in
		// MainMapActivity.awaitingLocalizationIds in addition to the broadcast.
		if (!GJDApplication.instance.mainMapActive)
			MainMapActivity.awaitingLocalizationIds.addAll(foundTrackers);
	}

	/**
	 * Stops the service without a request when the user name is null or empty. Otherwise it
	 * fetches a LiveTrackingPingRequest and passes the result to a LiveTrackingPingCallback
	 * holding this service. The method declares Exception, so failures reach the caller, here the
	 * timer subscription.
	 */
	public void requestLocations() throws Exception {
		if (!(GJDApplication.instance.getUserName() != null && !GJDApplication.instance.getUserName().isEmpty())) {
			this.stopSelf();
			return;
		}

		ApiResult lr = GJDApplication.communicator.fetchResponse(new LiveTrackingPingRequest());
		GJDApplication.communicator.dispatchResult(lr, new LiveTrackingPingCallback(this));
	}

	public static boolean isRunning() {
		return running;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		running = true;

		// Disposes any earlier timer still pending, so one instance cannot start two requests.
		if (timerDisposable != null) {
			if (!timerDisposable.isDisposed()) {
				timerDisposable.dispose();
			}
		}

		// One-shot timer: requestLocations runs once, 5000 ms after creation. It runs on RxJava's
		// computation scheduler, the default for Completable.timer, not on the main thread.
		timerDisposable = Completable.timer(5000, TimeUnit.MILLISECONDS)
		                      .subscribe(() -> requestLocations());

		running = true;
	}

	@Override
	public void onDestroy() {
		// Cancels the start-up request if it has not run yet, before the flag is cleared.
		if (timerDisposable != null) {
			if (!timerDisposable.isDisposed()) {
				timerDisposable.dispose();
			}
		}

		running = false;

		super.onDestroy();
	}

	/**
	 * Returning null means the service cannot be bound; it can only be started.
	 */
	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Static shortcut for stopSelf on the given instance.
	 */
	public static void stopTracking(LiveTrackingService liveTrackingService) {
		liveTrackingService.stopSelf();
	}
}
