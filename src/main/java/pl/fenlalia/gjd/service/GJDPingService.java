/*
 * Applies each polling result to the application's shared state and tells the UI what changed.
 * onResponse works in stages: page metadata goes into dataStore, alert entries update trackables
 * and raise notifications, and status records update GPS trackers with pulse and voice-message
 * notifications. Read statuses then update children, and location requests and routes are applied
 * last. Ids of touched objects are collected and broadcast once, and are queued for
 * MainMapActivity when the map is inactive. All UI signals go through LocalBroadcastManager, so
 * only receivers in this process get them.
 */
package pl.fenlalia.gjd.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import common.internal.NotificationHelper;

import java.util.ArrayList;
import java.util.HashSet;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.ChatActivity;
import pl.fenlalia.gjd.activity.MainMapActivity;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.enums.LocationRequestStatusEnum;
import pl.fenlalia.gjd_zwd.R;

import app.model.AlertLocation;
import app.model.LocationStatusRecord;
import app.model.Route;
import app.model.TrackableObject;
import app.model2.CompositeState;
import app.model2.LocationRequest;
import app.service.PollingService;

public class GJDPingService extends PollingService {

   @Override
   public void onResponse(CompositeState response) {
      // A null dataStore ends processing: the app is told to close, a password change is flagged
      // and the service stops. The return is needed because every later step writes through
      // dataStore.
      if (GJDApplication.instance.dataStore == null) {
         LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("pl.fenlalia.gjd.action.CLOSE_APP"));
         GJDApplication.instance.passwordChangeRequired = true;
         stopSelf();
         return;
      }

      // A null or empty description sends nothing; otherwise the text goes out as a ping message.
      if (response.description != null && !response.description.isEmpty()) {
         Intent messageIntent = new Intent("pl.fenlalia.gjd.action.PING_MESSAGE");
         messageIntent.putExtra("pl.fenlalia.gjd.IntentExtras.PING_MESSAGE_TEXT", response.description);
         LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(messageIntent);
      }
      GJDApplication.instance.dataStore.total = response.total;
      GJDApplication.instance.dataStore.pageIndex = response.pageIndex;
      GJDApplication.instance.dataStore.limit = response.limit;
      GJDApplication.instance.dataStore.subscription = response.subscription;
      GJDApplication.instance.dataStore.title = response.title;

      // A set, so an id touched by several stages appears once in the final broadcast.
      HashSet<Long> changedChildrenIds = new HashSet<>();
      for (AlertLocation ping : response.entries) {
         // Entries whose alertId matches no tracker or child are skipped completely: no state
         // change, notification or broadcast.
         TrackableObject trackable = GJDApplication.instance.getTrackerOrChild(ping.alertId);
         if (trackable != null) {
            trackable.setAlertType(ping.alertType);
            trackable.setAlertId(ping.sourceId);
            trackable.setAlertCategoryName(ping.zone);
            // Position fields change only when both coordinates are non-null and non-zero and a
            // description exists. For example, latitude 0 keeps the old location while the alert
            // type and date are still updated.
            if (ping.latitude != null && ping.latitude != 0 && ping.longitude != null && ping.longitude != 0 && !TextUtils.isEmpty(ping.description)) {
               trackable.setLatLng(ping.latitude, ping.longitude);
               trackable.setLocationDescription(ping.description);
               trackable.setLocationShortDescription(ping.address);
               trackable.setLocationDate(ping.dateText);
               trackable.setLocationTimestamp(ping.dateMillis);
               trackable.setLocationAccuracy(ping.accuracy);
            }
            trackable.setAlertDate(ping.dateText);
            trackable.setAlertTimestamp(ping.dateMillis);

            // Tag plus alertId, cast to int, identifies the notification, so a newer alert for the
            // same object replaces the earlier one.
            Notification.Builder builder = NotificationHelper.createNotificationBuilder(GJDApplication.instance, GJDApplication.instance.getTrackerOrChild(ping.alertId), true, "pl.fenlalia.gjd.IN_PING_NOTIFICATION_ID_TAG");
            builder.setSmallIcon(ping.alertType.getNotificationIconResId());
            // Notification colour needs API level 21 or higher.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               builder.setColor(GJDApplication.instance.getResources().getColor(ping.alertType.getColorResId()));
            }
            builder.setContentTitle(ping.alertName);
            builder.setContentText(GJDApplication.instance.getString(ping.alertType.getMessageTextStringRedId(), ping.alertName) + " - " + GJDApplication.instance.getString(ping.alertType.getReadableTextStringResId()));
            builder.setContentIntent(NotificationHelper.createContentIntent(GJDApplication.instance, ping.alertId));
            NotificationHelper.getNotificationManager().notify("pl.fenlalia.gjd.IN_PING_NOTIFICATION_ID_TAG", (int) ping.alertId, builder.build());

            Intent intent = new Intent("pl.fenlalia.gjd.action.IN_PING_NOTIFICATION");
            intent.putExtra("pl.fenlalia.gjd.IN_PING_NOTIFICATION", ping);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            changedChildrenIds.add(ping.alertId);
         }
      }

      // Records whose id is not a known GPS tracker are ignored.
      for (LocationStatusRecord status : response.locations) {
         GpsTracker tracker = GJDApplication.instance.getGpsTracker(status.id);
         if (tracker != null) {
            tracker.setBatteryLevel(status.sequence);
            tracker.setStepCounter(status.batteryPercent);
            tracker.setStepGoal(status.signalStrength);
            tracker.setConfigurationStatus(status.configurationStatus);
            tracker.setConfigurationPercentage(status.minInterval);
            tracker.setTrackerStatus(status.maxInterval);
            tracker.setBatteryNotificationEnabled(status.enabled);
            tracker.setMovementNotificationEnabled(status.requested);
            // The movement-notification sound flag is always turned off, whatever the record
            // holds.
            tracker.setMovementNotificationSoundEnabled(false);
            tracker.setRemovedFromHandNotificationEnabled(status.accuracyFlag);

            tracker.setLocationSource(status.locationSource);
            // Built once per record; it is broadcast here and reused below for swapCallback and
            // the locating notification.
            LocationRequest location = new LocationRequest(status);
            Intent locationIntentForCallback = new Intent("pl.fenlalia.gjd.action.REFRESH_LOCATING_CHILD");
            locationIntentForCallback.putExtra("pl.fenlalia.gjd.LOCATION", location);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(locationIntentForCallback);
            tracker.setOnline(status.finished);

            tracker.setNewVoiceMessagesCount(status.retryCount);
            if (status.errorCode != null) {
               // The pulse is replaced only if none is stored or the record is strictly newer.
               // With a stored timestamp of 1000 and a record at 900, the old pulse stays, but the
               // broadcast and notification below still go out with it.
               if(tracker.getPulseTimestamp() == null || status.lastUpdate > tracker.getPulseTimestamp()) {
                  tracker.setPulse(status.errorCode);
                  tracker.setPulseTimestamp(status.lastUpdate);
               }

               Intent heartIntent = new Intent("pl.fenlalia.gjd.action.SEND_PULSE");
               heartIntent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", tracker.getId());
               heartIntent.putExtra("pl.fenlalia.gjd.PULSE", tracker.getPulse());
               heartIntent.putExtra("pl.fenlalia.gjd.PULSE_TIMESTAMP", tracker.getPulseTimestamp());
               LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(heartIntent);

               Notification.Builder builder = NotificationHelper.createNotificationBuilder(this, tracker, true, "pl.fenlalia.gjd.PULSE_ID_TAG");
               builder.setSmallIcon(R.drawable.ic_heart);
               // A pulse of 0 shows the error text instead of the value.
               builder.setContentText(tracker.getPulse() == 0 ? getString(R.string.notification_smart_watch_pulse_error) : getString(R.string.notification_smart_watch_pulse, tracker.getPulse()));

               Intent pulseIntent = new Intent(GJDPingService.this, MainMapActivity.class);
               pulseIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
               pulseIntent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", tracker.getId());
               pulseIntent.putExtra("pl.fenlalia.gjd.PULSE", tracker.getPulse());
               pulseIntent.putExtra("pl.fenlalia.gjd.PULSE_TIMESTAMP", tracker.getPulseTimestamp());
               // Using the tracker id as request code gives each tracker its own PendingIntent;
               // FLAG_UPDATE_CURRENT refreshes its pulse extras.
               PendingIntent contentIntent = PendingIntent.getActivity(GJDPingService.this, (int) tracker.getId(), pulseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
               builder.setContentIntent(contentIntent);
               NotificationHelper.getNotificationManager().notify("pl.fenlalia.gjd.PULSE_ID_TAG", (int) tracker.getId(), builder.build());
            }
            // Posted on every poll while the count is positive. The same tag and id replace the
            // previous notification, and auto-cancel dismisses it on tap.
            if (tracker.getNewVoiceMessagesCount() > 0) {
               Notification.Builder builder = NotificationHelper.createNotificationBuilder(GJDApplication.instance, tracker, true, "pl.fenlalia.gjd.NEW_VOICE_MESSAGE_NOTIFICATION_ID_TAG");
               builder.setContentTitle(tracker.getName());
               builder.setContentText(GJDApplication.instance.getString(R.string.notification_newVoiceMessage));
               builder.setSmallIcon(R.drawable.ic_chat);
               long trackerId = tracker.getId();
               Intent intent = new Intent(GJDApplication.instance, ChatActivity.class);
               intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", trackerId);
               PendingIntent contentIntent = PendingIntent.getActivity(GJDApplication.instance, (int) trackerId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
               builder.setContentIntent(contentIntent);
               builder.setAutoCancel(true);
               NotificationHelper.getNotificationManager().notify("pl.fenlalia.gjd.NEW_VOICE_MESSAGE_NOTIFICATION_ID_TAG", (int) tracker.getId(), builder.build());
            }
            // The locating notification appears only while that request number is being tracked.
            GJDApplication.instance.swapCallback(location.requestNumber, location);
            if (GJDApplication.instance.isTracking(location.requestNumber)) {
               NotificationHelper.showLocatingNotification(this, location);
            }
            // Tracking is switched on, keyed by the record id, for either waiting-async status and
            // off for any other.
            if (LocationRequestStatusEnum.LOCATED_WAITING_ASYNC.equals(status.requestStatus) || LocationRequestStatusEnum.WAITING_ASYNC.equals(status.requestStatus)) {
               GJDApplication.instance.setTrackingState(status.id, true);
            } else {
               GJDApplication.instance.setTrackingState(status.id, false);
            }
            changedChildrenIds.add(status.id);
         }
      }
      // Only ids that resolve to a child get their app-activated flag and count as changed.
      for (Long childId : response.readStatuses.keySet()) {
         Boolean appActivated = response.readStatuses.get(childId);
         Child child = GJDApplication.instance.getChild(childId);
         if (child != null) {
            child.setAppActivated(appActivated);
            changedChildrenIds.add(childId);
         }
      }

      Intent intentForCallback = new Intent("pl.fenlalia.gjd.action.REDRAW_CHILDREN_DATA");
      intentForCallback.putExtra("pl.fenlalia.gjd.CHILDREN_IDS", new ArrayList<>(changedChildrenIds));
      LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentForCallback);
      // Queue the changes for MainMapActivity while it is not active.
      if (!GJDApplication.instance.mainMapActive) {
         // Ids accumulate in a static set so the map can process them once it becomes active.
         MainMapActivity.awaitingLocalizationIds.addAll(changedChildrenIds);
      }
      // A visible response always triggers a reload, and marks the map active first if it was not.
      if (response.visible) {
         if (!GJDApplication.instance.mainMapActive) {
            MainMapActivity.isActive = true;
         }
         Intent intentForCallback2 = new Intent("pl.fenlalia.gjd.FORCE_LOCALIZABLES_RELOAD");
         LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentForCallback2);
      }
      if (response.requests != null && !response.requests.isEmpty()) {
         for (LocationRequest newLocation : response.requests) {
            LocationRequest oldLocation = GJDApplication.instance.swapCallback(newLocation.requestNumber, newLocation);
            // swapCallback returns the previous request for that number. sent becomes true if the
            // new status is LOCATED_WAITING_ASYNC or the previous request was already sent. For
            // example, old sent true plus new WAITING_ASYNC gives true.
            newLocation.sent = LocationRequestStatusEnum.LOCATED_WAITING_ASYNC.equals(newLocation.status) | (oldLocation != null ? oldLocation.sent : false);
            newLocation.located = GJDApplication.instance.isTracking(newLocation.requestNumber);
            if (GJDApplication.instance.isTracking(newLocation.requestNumber)) {
               NotificationHelper.showLocatingNotification(GJDApplication.instance, newLocation);
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("pl.fenlalia.gjd.action.REFRESH_CHILDREN_LAYOUTS"));
            Intent intentForCallback1 = new Intent("pl.fenlalia.gjd.action.REFRESH_LOCATING_CHILD");
            intentForCallback1.putExtra("pl.fenlalia.gjd.LOCATION", newLocation);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentForCallback1);
            GJDApplication.instance.swapCallback(newLocation.requestNumber, newLocation);
            if (GJDApplication.instance.isTracking(newLocation.requestNumber)) {
               NotificationHelper.showLocatingNotification(this, newLocation);
            }

            // While the map is inactive the request is queued as unconfirmed for it to show later.
            if (!GJDApplication.instance.mainMapActive) {
               newLocation.confirmed = false;
               MainMapActivity.activeLocations.add(newLocation);
            }
            // Tracking state here is keyed by the request number, unlike the record id used for
            // status records above.
            if (LocationRequestStatusEnum.LOCATED_WAITING_ASYNC.equals(newLocation.status) || LocationRequestStatusEnum.WAITING_ASYNC.equals(newLocation.status)) {
               GJDApplication.instance.setTrackingState(newLocation.requestNumber, true);
            } else {
               GJDApplication.instance.setTrackingState(newLocation.requestNumber, false);
            }
         }
      }

      // NEW_ROUTES is broadcast once whenever routes arrive, even if no route matched a child.
      if (!response.events.isEmpty()) {
         for (Route route : response.events) {
            Child child = GJDApplication.instance.getChild(route.id);
            if (child != null) {
               child.setRouteInfo(route);
            }
         }
         Intent locationIntentForCallback = new Intent("pl.fenlalia.gjd.NEW_ROUTES");
         LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(locationIntentForCallback);
      }
   }
}
