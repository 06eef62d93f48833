// Stand-in for the Kaltura client library class ViewHistoryUserEntry, written from this app's callers.
// A user's viewing of an entry: where the playback got to (seconds) and in which category it was watched.
package com.kaltura.client.types;

public class ViewHistoryUserEntry extends UserEntry {

    public Integer getLastTimeReached() {
        return getInteger("lastTimeReached");
    }

    public void setLastTimeReached(Integer lastTimeReached) {
        set("lastTimeReached", lastTimeReached);
    }

    public void setPlaybackContext(String playbackContext) {
        set("playbackContext", playbackContext);
    }
}
