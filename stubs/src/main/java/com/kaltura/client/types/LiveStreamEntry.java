// Stand-in for the Kaltura client library class LiveStreamEntry, written from this app's callers.
// A live entry, with the time of its first broadcast in seconds since the epoch.
package com.kaltura.client.types;

public class LiveStreamEntry extends MediaEntry {

    public Integer getFirstBroadcast() {
        return getInteger("firstBroadcast");
    }
}
