// Stand-in for the Kaltura client library enum QuizOutputType, written from this app's callers.
// Sent on the wire by name.
package com.kaltura.client.enums;

public enum QuizOutputType {
    PDF
}
