// Stand-in for the Kaltura client library class AnswerCuePointFilter, written from this app's callers.
package com.kaltura.client.types;

public class AnswerCuePointFilter extends CuePointFilter {

    public void setQuizUserEntryIdEqual(String quizUserEntryIdEqual) {
        set("quizUserEntryIdEqual", quizUserEntryIdEqual);
    }
}
