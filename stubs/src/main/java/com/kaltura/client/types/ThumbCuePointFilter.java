// Stand-in for the Kaltura client library class ThumbCuePointFilter, written from this app's callers.
// Filters the thumb cue points (chapters and slides) of CuePointService.list by entry ids (comma separated).
package com.kaltura.client.types;

public class ThumbCuePointFilter extends CuePointFilter {

    /**
     * In this stub the ids themselves are set. In the Kaltura client, this method binds the field
     * to a multirequest token instead.
     */
    public void entryIdIn(String entryIdIn) {
        set("entryIdIn", entryIdIn);
    }
}
