// Stand-in for the Kaltura client library class UserEntry, written from this app's callers.
package com.kaltura.client.types;

import com.kaltura.client.enums.UserEntryExtendedStatus;
import com.kaltura.client.enums.UserEntryStatus;

public class UserEntry extends ApiObject {

    public Integer getId() {
        return getInteger("id");
    }

    public void setId(Integer id) {
        set("id", id);
    }

    public void setEntryId(String entryId) {
        set("entryId", entryId);
    }

    public String getUserId() {
        return getString("userId");
    }

    public void setUserId(String userId) {
        set("userId", userId);
    }

    public UserEntryStatus getStatus() {
        String status = getString("status");
        return status == null ? null : UserEntryStatus.valueOf(status);
    }

    public UserEntryExtendedStatus getExtendedStatus() {
        String extendedStatus = getString("extendedStatus");
        return extendedStatus == null ? null : UserEntryExtendedStatus.valueOf(extendedStatus);
    }

    public void setExtendedStatus(UserEntryExtendedStatus extendedStatus) {
        set("extendedStatus", extendedStatus);
    }
}
