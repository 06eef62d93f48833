// Stand-in for the Kaltura PlayKit class PKMediaEntry, written from this app's callers.
// A media to play: its sources, duration (milliseconds), type and the languages of its captions.
package com.kaltura.playkit;

import java.util.ArrayList;
import java.util.List;

public class PKMediaEntry {

    /**
     * Only Unknown here; PlayKit's enum also has Vod and Live.
     */
    public enum MediaEntryType {
        Unknown
    }

    private List<PKMediaSource> mSources;
    private long mDuration;
    private MediaEntryType mMediaType;
    private List<String> mCaptionLanguages = new ArrayList<>();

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

    /** ISO 639 codes. */
    public PKMediaEntry setCaptionLanguages(List<String> captionLanguages) {
        mCaptionLanguages = captionLanguages;
        return this;
    }

    public List<String> getCaptionLanguages() {
        return mCaptionLanguages;
    }
}
