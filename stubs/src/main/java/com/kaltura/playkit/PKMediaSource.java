// Stand-in for the Kaltura PlayKit class PKMediaSource, written from this app's callers.
// One playable source of a media entry: its id, URL, format and bitrate.
package com.kaltura.playkit;

public class PKMediaSource {

    private String mId;
    private String mUrl;
    private PKMediaFormat mMediaFormat;
    private long mBitrate = -1;

    public PKMediaSource setId(String id) {
        mId = id;
        return this;
    }

    public PKMediaSource setUrl(String url) {
        mUrl = url;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public PKMediaSource setMediaFormat(PKMediaFormat mediaFormat) {
        mMediaFormat = mediaFormat;
        return this;
    }

    public PKMediaFormat getMediaFormat() {
        return mMediaFormat;
    }

    /** Bits per second, -1 when unknown. */
    public PKMediaSource setBitrate(long bitrate) {
        mBitrate = bitrate;
        return this;
    }

    public long getBitrate() {
        return mBitrate;
    }
}
