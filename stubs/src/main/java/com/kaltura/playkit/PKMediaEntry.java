// Stand-in for the Kaltura PlayKit class PKMediaEntry, written from this app's callers.
// A media to play: its sources, duration (milliseconds) and type.
package com.kaltura.playkit;

import java.util.List;

public class PKMediaEntry {

    public enum MediaEntryType {
        Unknown
    }

    private List<PKMediaSource> mSources;
    private long mDuration;
    private MediaEntryType mMediaType;

    public PKMediaEntry setSources(List<PKMediaSource> sources) {
        mSources = sources;
        return this;
    }

    public List<PKMediaSource> getSources() {
        return mSources;
    }

    public PKMediaEntry setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public long getDuration() {
        return mDuration;
    }

    public PKMediaEntry setMediaType(MediaEntryType mediaType) {
        mMediaType = mediaType;
        return this;
    }
}
