// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), which no registry
// serves. It records nothing remote: each hit is written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.i("GoogleAnalytics", trackingId + " hit " + params);
    }
}
