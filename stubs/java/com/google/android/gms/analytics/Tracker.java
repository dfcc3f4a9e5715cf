/*
 * Stand-in for Google Analytics' Tracker (the analytics server is out of reach): instead of
 * sending, it logs each hit with its parameters under the tag "GAv4".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final Map<String, String> params = new TreeMap<String, String>();

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
        Log.i("GAv4", "tracker " + trackingId);
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new TreeMap<String, String>(params);
        all.putAll(hit);
        Log.i("GAv4", "hit " + all);
    }
}
