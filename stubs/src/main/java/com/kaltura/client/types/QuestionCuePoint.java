// Stand-in for the Kaltura client library class QuestionCuePoint, written from this app's callers.
// A quiz question at a time of its entry: its text, hint, kind and optional answers.
package com.kaltura.client.types;

import com.kaltura.client.enums.QuestionType;

import java.util.List;

public class QuestionCuePoint extends CuePoint {

    public List<OptionalAnswer> getOptionalAnswers() {
        return getList("optionalAnswers");
    }

    public String getQuestion() {
        return getString("question");
    }

    public String getHint() {
        return getString("hint");
    }

    public QuestionType getQuestionType() {
        String questionType = getString("questionType");
        return questionType == null ? null : QuestionType.valueOf(questionType);
    }
}
