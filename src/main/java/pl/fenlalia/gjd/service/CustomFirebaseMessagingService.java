/*
 * Extends the push service to log an analytics event for each message and to register new tokens
 * for a signed-in user.
 */
package pl.fenlalia.gjd.service;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;

import pl.fenlalia.gjd.GJDApplication;

import app.analytics.AnalyticsHelper;
import app.analytics.AppPrefs;
import app.push.PushMessageService;

public class CustomFirebaseMessagingService extends PushMessageService {

   @Override public void onMessageReceived(RemoteMessage message) {
      super.onMessageReceived(message);
      // The flag defaults to true, so the first message logs receive_push_first; clearing it makes
      // every later message log receive_push_next.
      AnalyticsHelper.logEvent("CustomFirebaseMessagingService", AppPrefs.getBoolean("pl.fenlalia.gjd.IS_FIRST_PUSH", true) ? "receive_push_first" : "receive_push_next", null);
      AppPrefs.putBoolean("pl.fenlalia.gjd.IS_FIRST_PUSH", false);
   }

   @Override public void onNewToken(@NonNull String token) {
      // A token is registered only once a user name is set.
      if (!TextUtils.isEmpty(GJDApplication.instance.getUserName())) {
         GJDApplication.instance.registerFcm(token);
      }
   }
}
