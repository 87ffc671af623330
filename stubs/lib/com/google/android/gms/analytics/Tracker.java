/*
 * Stand-in for the Google Analytics tracker: each hit is kept and logged, none is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String tracking_id;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screen_name;

    Tracker(String tracking_id) {
        this.tracking_id = tracking_id;
    }

    public void setScreenName(String screen_name) {
        this.screen_name = screen_name;
    }

    /**
     * Keeps and logs the hit; the real tracker sends it to Google Analytics.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screen_name != null) {
            hit.put("&cd", screen_name);
        }
        hits.add(hit);
        Log.d("Tracker", tracking_id + ": " + hit);
    }
}
