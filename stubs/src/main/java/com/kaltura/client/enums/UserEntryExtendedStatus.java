// Stand-in for the Kaltura client library enum UserEntryExtendedStatus, written from this app's callers.
// Sent and read on the wire by name.
package com.kaltura.client.enums;

/**
 * Only two statuses are here; the library's enum has more.
 */
public enum UserEntryExtendedStatus {
    PLAYBACK_STARTED,
    VIEWED
}
