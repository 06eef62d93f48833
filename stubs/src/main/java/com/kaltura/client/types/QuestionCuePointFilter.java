// Stand-in for the Kaltura client library class QuestionCuePointFilter, written from this app's callers.
package com.kaltura.client.types;

public class QuestionCuePointFilter extends CuePointFilter {
}
