package com.google.android.gms.analytics;

import java.util.Map;

/*
 * Stand-in for Google Analytics v4's Tracker (play-services-analytics-impl, not served; see
 * GoogleAnalytics): an analytics service with nowhere to report to here, so a plain no-op.
 */
public class Tracker {

    Tracker() {
    }

    public void set(String key, String value) {
    }

    public void send(Map<String, String> params) {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }
}
