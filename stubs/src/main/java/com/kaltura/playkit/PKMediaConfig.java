// Stand-in for the Kaltura PlayKit class PKMediaConfig, written from this app's callers.
// What Player.prepare takes: the media entry and where to start (milliseconds).
package com.kaltura.playkit;

public class PKMediaConfig {

    private PKMediaEntry mMediaEntry;
    private long mStartPosition;

    public PKMediaConfig setMediaEntry(PKMediaEntry mediaEntry) {
        mMediaEntry = mediaEntry;
        return this;
    }

    public PKMediaEntry getMediaEntry() {
        return mMediaEntry;
    }

    public PKMediaConfig setStartPosition(long startPosition) {
        mStartPosition = startPosition;
        return this;
    }

    public long getStartPosition() {
        return mStartPosition;
    }
}
