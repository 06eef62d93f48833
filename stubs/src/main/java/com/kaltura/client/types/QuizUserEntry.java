// Stand-in for the Kaltura client library class QuizUserEntry, written from this app's callers.
// A user's take of a quiz entry: its status (UserEntryStatus.QUIZ_SUBMITTED once submitted) and its score (0 to 1).
package com.kaltura.client.types;

public class QuizUserEntry extends UserEntry {

    public Double getScore() {
        return getDouble("score");
    }
}
