// Stand-in for Firebase Analytics: events are only logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Only logs to Logcat; real Firebase uploads the event.
     */
    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "Event " + name + (params != null ? " " + params : ""));
    }
}
