// Stand-in for the Kaltura client library class MediaEntry, written from this app's callers.
// An entry of video, audio or image media.
package com.kaltura.client.types;

public class MediaEntry extends BaseEntry {
}
