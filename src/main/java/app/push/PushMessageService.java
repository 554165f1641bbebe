/*
 * Turns incoming Firebase messages whose ACTION data value is PUSH_WITH_MESSAGE into a system
 * notification that opens the map activity. onMessageReceived reads the title and message from the
 * data payload and makes sure the notification channel exists on Android O and later. It then
 * wraps an activity intent in a PendingIntent and posts the notification through
 * NotificationManagerCompat. Messages with any other ACTION value, or none, produce no
 * notification. The class is abstract, so a subclass is what gets registered as the messaging
 * service.
 */
package app.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.base.BaseApplication;
import app.base.ResourceIds;

import java.util.Locale;

import pl.fenlalia.gjd.activity.MainMapActivity;

public abstract class PushMessageService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
		String message_id = remoteMessage.getMessageId();
		String target    = remoteMessage.getFrom();
		String dataPayload = remoteMessage.getData().toString();
		String logtag    = String.format(Locale.getDefault(), "Received message (%s) from %s: %s", message_id, target, dataPayload);
		String body      = null;
		if (remoteMessage.getNotification() != null) {
			body = remoteMessage.getNotification().getBody();
		}

		// Only this exact action value leads to a notification; a message without an ACTION key
		// yields null here and is ignored.
		if ("PUSH_WITH_MESSAGE".equals(remoteMessage.getData().get("ACTION"))) {

			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

			// Casting the millisecond clock to int keeps its low 32 bits, so messages posted in
			// different milliseconds get distinct IDs and each appears as its own entry instead of
			// replacing the previous one.
			int notificationID = (int) System.currentTimeMillis();
			final RemoteMessage.Notification data = remoteMessage.getNotification();
			String title = remoteMessage.getData().get("title");
			String message = remoteMessage.getData().get("message");

			Context context = BaseApplication.instance;
			// Channels exist only from API 26 on. Creating a channel with an ID that already
			// exists does not reset the importance the user chose, so repeating this on every
			// message is harmless.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager notificationManager2 =
						context.getSystemService(NotificationManager.class);
				NotificationChannel channel = new NotificationChannel(
						"pl.fenlalia.androidutils.push_with_message",
						"Wiadomości od Usługi",
						NotificationManager.IMPORTANCE_LOW);
				channel.setDescription("Wiadomości od Usługi");
				notificationManager2.createNotificationChannel(channel);
			}

			Intent mainActivityIntent;
			mainActivityIntent = new Intent(context, MainMapActivity.class);

			mainActivityIntent.putExtra("title", title);
			mainActivityIntent.putExtra("message", message);
			mainActivityIntent.setAction("pl.fenlalia.gjd.PUSH_NOTIFICATION");
			// CLEAR_TOP together with SINGLE_TOP reuses a running MainMapActivity and delivers the
			// intent to its onNewIntent instead of stacking another copy.
			mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
			// All notifications share request code 50002, and FLAG_UPDATE_CURRENT replaces the
			// extras, so tapping an older notification opens the activity with the newest title
			// and message. FLAG_IMMUTABLE is required from Android 12.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 50002, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			NotificationCompat.Builder builder;
			// This channel ID must match the one created above, or the notification is not shown
			// on Android O and later.
			builder = new NotificationCompat.Builder(context, "pl.fenlalia.androidutils.push_with_message");
			// The shown title and text come from the notification part of the message, or from the
			// data part when there is no notification part. The
			// activity gets its title and message from the data part.
			builder.setPriority(NotificationCompat.PRIORITY_HIGH)
						 .setSmallIcon(ResourceIds.messages)
						 .setWhen(System.currentTimeMillis())
						 .setAutoCancel(true)
						 .setContentTitle(data != null ? data.getTitle() : title)
						 .setContentText(data != null ? data.getBody() : message)
						 .setContentIntent(pendingIntent);

			notificationManager.notify(notificationID, builder.build());
		}

	}

}
