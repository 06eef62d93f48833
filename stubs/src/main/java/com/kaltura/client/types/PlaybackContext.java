// Stand-in for the Kaltura client library class PlaybackContext, written from this app's callers.
// How an entry may be played: its playable sources, the languages of its captions, and the access control messages
// that forbid playing it.
package com.kaltura.client.types;

import java.util.List;

public class PlaybackContext extends ApiObject {

    public List<PlaybackSource> getSources() {
        return getList("sources");
    }

    /** The ISO 639 codes of the languages the entry has captions in. */
    public List<String> getCaptionLanguages() {
        return getList("captionLanguages");
    }

    public List<AccessControlMessage> getMessages() {
        return getList("messages");
    }
}
