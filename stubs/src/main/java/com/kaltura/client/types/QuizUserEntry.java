// Stand-in for the Kaltura client library class QuizUserEntry, written from this app's callers.
package com.kaltura.client.types;

public class QuizUserEntry extends UserEntry {
}
