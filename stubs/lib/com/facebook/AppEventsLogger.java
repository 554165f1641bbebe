package com.facebook;

import android.content.Context;

/*
 * Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.AppEventsLogger, as in the SDK 3.x
 * the app was built with). facebook-core on Maven Central needs the old support libraries, whose
 * resources do not link beside AndroidX's, and an app-events service has nowhere to report to here,
 * so a plain no-op.
 */
public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }
}
