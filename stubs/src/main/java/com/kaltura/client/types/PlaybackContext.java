// Stand-in for the Kaltura client library class PlaybackContext, written from this app's callers.
// How an entry may be played: its playable sources, and the access control messages that forbid playing it.
package com.kaltura.client.types;

import java.util.List;

public class PlaybackContext extends ApiObject {

    public List<PlaybackSource> getSources() {
        return getList("sources");
    }

    public List<AccessControlMessage> getMessages() {
        return getList("messages");
    }
}
