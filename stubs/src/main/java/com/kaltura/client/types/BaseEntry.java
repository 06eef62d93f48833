// Stand-in for the Kaltura client library class BaseEntry, written from this app's callers.
// An entry of the media API, with its duration in seconds.
package com.kaltura.client.types;

public class BaseEntry extends ApiObject {

    public String getId() {
        return getString("id");
    }

    public String getThumbnailUrl() {
        return getString("thumbnailUrl");
    }

    public Integer getDuration() {
        return getInteger("duration");
    }
}
