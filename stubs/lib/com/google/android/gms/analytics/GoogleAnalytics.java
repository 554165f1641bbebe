package com.google.android.gms.analytics;

import android.content.Context;

/*
 * Stand-in for Google Analytics v4 (GoogleAnalytics of play-services-analytics): Maven Central
 * serves play-services-analytics only without play-services-analytics-impl, which holds this class,
 * and an analytics service has nowhere to report to here: a plain stand-in whose trackers do nothing.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
