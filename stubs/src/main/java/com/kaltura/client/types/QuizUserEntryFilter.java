// Stand-in for the Kaltura client library class QuizUserEntryFilter, written from this app's callers.
package com.kaltura.client.types;

public class QuizUserEntryFilter extends UserEntryFilter {
}
