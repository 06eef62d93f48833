// Stand-in for the Kaltura PlayKit cast plugin class BasicCastBuilder, written from this app's callers.
// Collects what a cast receiver needs to play an entry; a subclass builds the cast MediaInfo from it.
package com.kaltura.playkit.plugins.googlecast;

public abstract class BasicCastBuilder {

    /**
     * Only VOD here; PlayKit's enum also has LIVE.
     */
    public enum StreamType {
        VOD
    }

    protected String mMwEmbedUrl;
    protected String mPartnerId;
    protected String mUiConfId;
    protected String mMediaEntryId;
    protected StreamType mStreamType;

    public BasicCastBuilder setMwEmbedUrl(String mwEmbedUrl) {
        mMwEmbedUrl = mwEmbedUrl;
        return this;
    }

    public BasicCastBuilder setPartnerId(String partnerId) {
        mPartnerId = partnerId;
        return this;
    }

    public BasicCastBuilder setUiConfId(String uiConfId) {
        mUiConfId = uiConfId;
        return this;
    }

    public BasicCastBuilder setMediaEntryId(String mediaEntryId) {
        mMediaEntryId = mediaEntryId;
        return this;
    }

    public BasicCastBuilder setStreamType(StreamType streamType) {
        mStreamType = streamType;
        return this;
    }
}
