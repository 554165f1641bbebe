package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/*
 * Stand-in for FirebaseAnalytics (firebase-analytics): Maven Central does not serve it, and an
 * analytics service has nowhere to report to here, so a plain no-op.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
    }

    public void setUserId(String id) {
    }

    public void setUserProperty(String name, String value) {
    }

    public void resetAnalyticsData() {
    }
}
