// Stand-in for the Kaltura client library class AnswerCuePoint, written from this app's callers.
package com.kaltura.client.types;

import java.util.List;

public class AnswerCuePoint extends CuePoint {

    /**
     * Stores the entry id as the field's value; the Kaltura client's entryId(String) sets a
     * multirequest token instead.
     */
    public void entryId(String entryId) {
        set("entryId", entryId);
    }

    public void setUserId(String userId) {
        set("userId", userId);
    }

    public String getAnswerKey() {
        return getString("answerKey");
    }

    public void setAnswerKey(String answerKey) {
        set("answerKey", answerKey);
    }

    public String getParentId() {
        return getString("parentId");
    }

    public void setParentId(String parentId) {
        set("parentId", parentId);
    }

    public void setQuizUserEntryId(String quizUserEntryId) {
        set("quizUserEntryId", quizUserEntryId);
    }

    public List<StringHolder> getCorrectAnswerKeys() {
        return getList("correctAnswerKeys");
    }

    public String getExplanation() {
        return getString("explanation");
    }
}
