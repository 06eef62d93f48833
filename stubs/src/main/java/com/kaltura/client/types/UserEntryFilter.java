// Stand-in for the Kaltura client library class UserEntryFilter, written from this app's callers.
package com.kaltura.client.types;

// The base of the user entry filters that UserEntryService.list takes.
public class UserEntryFilter extends ApiObject {

    public void setEntryIdEqual(String entryIdEqual) {
        set("entryIdEqual", entryIdEqual);
    }

    public void setUserIdEqual(String userIdEqual) {
        set("userIdEqual", userIdEqual);
    }
}
