// Stand-in for the Kaltura client library class ListResponse, written from this app's callers.
package com.kaltura.client.types;

import java.util.List;

// The result of a list action: {"objects": [...], "totalCount": n} on the wire.
public class ListResponse<T> extends ApiObject {

    public List<T> getObjects() {
        return getList("objects");
    }
}
