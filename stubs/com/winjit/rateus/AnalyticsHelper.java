/*
 * Stand-in for the maker's analytics helper (com.winjit.rateus), which is not served: it has no
 * analytics service and only logs what it is given.
 */
package com.winjit.rateus;

import android.content.Context;
import android.util.Log;

public class AnalyticsHelper {

    private static final String TAG = "AnalyticsHelper";
    private static AnalyticsHelper instance;

    public static synchronized AnalyticsHelper getInstance(Context context) {
        if (instance == null) instance = new AnalyticsHelper();
        return instance;
    }

    public void onStart(String trackingId, String screenName) {
        Log.i(TAG, "start " + screenName + " (" + trackingId + ")");
    }

    public void onStop(String screenName) {
        Log.i(TAG, "stop " + screenName);
    }

    public void TrackScreenStarted(String screenName) {
        Log.i(TAG, "screen " + screenName);
    }

    public void TrackEvent(String category, String action, String label, Long value) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }
}
