package com.google.firebase.crashlytics;

/*
 * Stand-in for FirebaseCrashlytics (firebase-crashlytics): Maven Central does not serve it, and a
 * crash-reporting service has nowhere to report to here, so a plain no-op.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
    }

    public void setUserId(String identifier) {
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
