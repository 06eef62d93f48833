// Stand-in for the Kaltura client library class AccessControlMessage, written from this app's callers.
// Why an entry may not be played (an access control rule it fails).
package com.kaltura.client.types;

/**
 * The library's class also has a message code; this stub reads only the message.
 */
public class AccessControlMessage extends ApiObject {

    public String getMessage() {
        return getString("message");
    }
}
