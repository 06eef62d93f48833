// Stand-in for the Kaltura client library class CuePointService, written from this app's callers.
package com.kaltura.client.services;

import com.kaltura.client.types.CuePoint;
import com.kaltura.client.types.CuePointFilter;
import com.kaltura.client.types.FilterPager;
import com.kaltura.client.types.ListResponse;
import com.kaltura.client.utils.request.RequestBuilder;

/**
 * Builds the list, add and update requests for cue points, each naming its service, action and
 * parameters, with list's pager left null when not given; this stub offers only these three
 * actions, while the library's CuePointService also has others such as get and delete.
 */
public class CuePointService {

    public static class ListCuePointBuilder extends RequestBuilder<ListResponse<CuePoint>> {
        ListCuePointBuilder(CuePointFilter filter, FilterPager pager) {
            super(ListResponse.class, "cuePoint", "list");
            addParam("filter", filter);
            addParam("pager", pager);
        }
    }

    public static class AddCuePointBuilder extends RequestBuilder<CuePoint> {
        AddCuePointBuilder(CuePoint cuePoint) {
            super(CuePoint.class, "cuePoint", "add");
            addParam("cuePoint", cuePoint);
        }
    }

    public static class UpdateCuePointBuilder extends RequestBuilder<CuePoint> {
        UpdateCuePointBuilder(String id, CuePoint cuePoint) {
            super(CuePoint.class, "cuePoint", "update");
            addParam("id", id);
            addParam("cuePoint", cuePoint);
        }
    }

    public static ListCuePointBuilder list(CuePointFilter filter) {
        return new ListCuePointBuilder(filter, null);
    }

    public static ListCuePointBuilder list(CuePointFilter filter, FilterPager pager) {
        return new ListCuePointBuilder(filter, pager);
    }

    public static AddCuePointBuilder add(CuePoint cuePoint) {
        return new AddCuePointBuilder(cuePoint);
    }

    public static UpdateCuePointBuilder update(String id, CuePoint cuePoint) {
        return new UpdateCuePointBuilder(id, cuePoint);
    }
}
