// Stand-in for the Kaltura client library class BaseEntryFilter, written from this app's callers.
// Filters the entries of BaseEntryService.list: the child entries (sources) of a parent entry.
package com.kaltura.client.types;

public class BaseEntryFilter extends ApiObject {

    /**
     * In this stub the value itself is set. In the Kaltura client, this method binds the field to
     * a multirequest token instead.
     */
    public void parentEntryIdEqual(String parentEntryIdEqual) {
        set("parentEntryIdEqual", parentEntryIdEqual);
    }
}
