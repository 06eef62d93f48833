// Stand-in for the Kaltura client library class Quiz, written from this app's callers.
package com.kaltura.client.types;

import java.util.List;

public class Quiz extends ApiObject {

    public Boolean getAllowDownload() {
        return getBoolean("allowDownload");
    }

    public List<KeyValue> getUiAttributes() {
        return getList("uiAttributes");
    }

    public Boolean getAllowAnswerUpdate() {
        return getBoolean("allowAnswerUpdate");
    }

    public Boolean getShowGradeAfterSubmission() {
        return getBoolean("showGradeAfterSubmission");
    }

    public Boolean getShowCorrectAfterSubmission() {
        return getBoolean("showCorrectAfterSubmission");
    }
}
