/*
 * Applies the login state and installation id that another package broadcasts. It sets the
 * application's loggedOut flag and adopts the sender's installation id when it differs from the
 * local one.
 */
package pl.fenlalia.gjd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.fenlalia.gjd.GJDApplication;

import app.analytics.InstallationId;

public class LoggedInBroadcastReceiver extends BroadcastReceiver {

   @Override public void onReceive(Context context, Intent intent) {
      // Ignore broadcasts sent by this application itself.
      if (!context.getPackageName().equals(intent.getStringExtra("pl.fenlalia.gjd.IntentExtras.SENDER_PACKAGE"))) {
         context.getPackageName();
         intent.getAction();
         String installationId = intent.getStringExtra("LOG_IN_WITH_INSTALLATION_ID");
         // An absent LOGGED_IN extra counts as logged in, so loggedOut becomes false.
         boolean loggedIn = intent.getBooleanExtra("LOGGED_IN", true);
         GJDApplication.instance.loggedOut = !loggedIn;
         if (!InstallationId.getInstallationId().equals(installationId)) {
            InstallationId.setInstallationId(installationId);
         }
      }
   }
}
