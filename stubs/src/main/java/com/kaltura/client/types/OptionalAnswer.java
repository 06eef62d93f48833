// Stand-in for the Kaltura client library class OptionalAnswer, written from this app's callers.
package com.kaltura.client.types;

public class OptionalAnswer extends ApiObject {

    public String getKey() {
        return getString("key");
    }

    public String getText() {
        return getString("text");
    }

    public Boolean getIsCorrect() {
        return getBoolean("isCorrect");
    }
}
