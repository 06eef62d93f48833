// Stand-in for the Kaltura PlayKit enum PKMediaFormat, written from this app's callers.
// The container/streaming format of a media source.
package com.kaltura.playkit;

/**
 * PlayKit's enum also has dash and other formats.
 */
public enum PKMediaFormat {
    mp4,
    hls
}
