// Stand-in for the Kaltura client library enum ThumbCuePointSubType, written from this app's callers.
// Read from the wire by name.
package com.kaltura.client.enums;

public enum ThumbCuePointSubType {
    SLIDE,
    CHAPTER
}
