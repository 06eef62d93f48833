// Stand-in for the Kaltura client library class CuePoint, written from this app's callers.
package com.kaltura.client.types;

public class CuePoint extends ApiObject {

    public String getId() {
        return getString("id");
    }

    public Integer getStartTime() {
        return getInteger("startTime");
    }

    public void setStartTime(Integer startTime) {
        set("startTime", startTime);
    }

    public Integer getCreatedAt() {
        return getInteger("createdAt");
    }
}
