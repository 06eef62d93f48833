// Stand-in for the Kaltura client library class UserEntry, written from this app's callers.
package com.kaltura.client.types;

public class UserEntry extends ApiObject {

    public void setEntryId(String entryId) {
        set("entryId", entryId);
    }

    public void setUserId(String userId) {
        set("userId", userId);
    }
}
