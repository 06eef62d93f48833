// Stand-in for the Kaltura PlayKit class PKLog, written from this app's callers.
// A logger under one tag; it writes through android.util.Log.
package com.kaltura.playkit;

import android.util.Log;

public class PKLog {

    private final String mTag;

    private PKLog(String tag) {
        mTag = tag;
    }

    public static PKLog get(String tag) {
        return new PKLog(tag);
    }

    public void d(String message) {
        Log.d(mTag, message);
    }
}
