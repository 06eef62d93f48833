// Stand-in for the Kaltura client library class QuestionCuePoint, written from this app's callers.
package com.kaltura.client.types;

import java.util.List;

public class QuestionCuePoint extends CuePoint {

    public List<OptionalAnswer> getOptionalAnswers() {
        return getList("optionalAnswers");
    }
}
