// Stand-in for the Kaltura client library enum UserEntryStatus, written from this app's callers.
// The status of a user entry: ACTIVE, or QUIZ_SUBMITTED for a quiz the user has submitted. Read on the wire by name.
package com.kaltura.client.enums;

/**
 * Only two statuses are here; the library's enum also has others, such as DELETED.
 */
public enum UserEntryStatus {
    ACTIVE,
    QUIZ_SUBMITTED
}
