// Stand-in for the Kaltura client library class PlaybackSource, written from this app's callers.
// One playable source of an entry: its URL, its format ("mp4" or "hls"), the flavors it plays and their bitrate.
package com.kaltura.client.types;

public class PlaybackSource extends ApiObject {

    public String getUrl() {
        return getString("url");
    }

    public String getFormat() {
        return getString("format");
    }

    public String getFlavorIds() {
        return getString("flavorIds");
    }

    /** Kilobits per second, null when unknown. */
    public Integer getBitrate() {
        return getInteger("bitrate");
    }
}
