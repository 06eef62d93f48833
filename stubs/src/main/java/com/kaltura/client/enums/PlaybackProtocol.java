// Stand-in for the Kaltura client library enum PlaybackProtocol, written from this app's callers.
// Sent on the wire by name.
package com.kaltura.client.enums;

/**
 * Only AUTO is here; the library's enum has more protocols.
 */
public enum PlaybackProtocol {
    AUTO
}
