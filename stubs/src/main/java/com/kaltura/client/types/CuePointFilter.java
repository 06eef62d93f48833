// Stand-in for the Kaltura client library class CuePointFilter, written from this app's callers.
package com.kaltura.client.types;

// The base of the cue point filters that CuePointService.list takes.
public class CuePointFilter extends ApiObject {

    public void setEntryIdEqual(String entryIdEqual) {
        set("entryIdEqual", entryIdEqual);
    }
}
