// Stand-in for the Crashlytics class com.crashlytics.android.Crashlytics, written from this app's callers: they
// only report non-fatal exceptions, which go to the log here (there is no crash report service).
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal exception", throwable);
    }
}
