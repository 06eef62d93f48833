// Stand-in for the Kaltura client library class FlavorAsset, written from this app's callers.
// One rendition (flavor) of an entry's media, with its frame size in pixels.
package com.kaltura.client.types;

public class FlavorAsset extends ApiObject {

    public Integer getWidth() {
        return getInteger("width");
    }

    public Integer getHeight() {
        return getInteger("height");
    }
}
