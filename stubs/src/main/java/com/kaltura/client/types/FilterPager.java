// Stand-in for the Kaltura client library class FilterPager, written from this app's callers.
package com.kaltura.client.types;

public class FilterPager extends ApiObject {

    public void setPageIndex(int pageIndex) {
        set("pageIndex", pageIndex);
    }

    public void setPageSize(int pageSize) {
        set("pageSize", pageSize);
    }
}
