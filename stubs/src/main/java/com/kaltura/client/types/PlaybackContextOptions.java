// Stand-in for the Kaltura client library class PlaybackContextOptions, written from this app's callers.
// What baseEntry/getPlaybackContext is told about the playback: the referrer it is asked from.
package com.kaltura.client.types;

public class PlaybackContextOptions extends ApiObject {

    public void setReferrer(String referrer) {
        set("referrer", referrer);
    }
}
