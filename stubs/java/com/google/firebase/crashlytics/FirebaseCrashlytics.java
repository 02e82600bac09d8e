// Stand-in for Firebase Crashlytics: keys and exceptions are only logged.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * Only logs; Crashlytics attaches the key to crash reports.
     */
    public void setCustomKey(String key, String value) {
        Log.d(TAG, "Key " + key + " = " + value);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "Recorded exception", throwable);
    }
}
