// Stand-in for the Kaltura client library class ThumbCuePoint, written from this app's callers.
package com.kaltura.client.types;

public class ThumbCuePoint extends CuePoint {
}
