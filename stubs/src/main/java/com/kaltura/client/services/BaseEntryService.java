// Stand-in for the Kaltura client library class BaseEntryService, written from this app's callers.
package com.kaltura.client.services;

import com.kaltura.client.types.BaseEntry;
import com.kaltura.client.types.BaseEntryFilter;
import com.kaltura.client.types.ListResponse;
import com.kaltura.client.types.PlaybackContext;
import com.kaltura.client.types.PlaybackContextOptions;
import com.kaltura.client.utils.request.RequestBuilder;

public class BaseEntryService {

    public static class GetBaseEntryBuilder extends RequestBuilder<BaseEntry> {
        GetBaseEntryBuilder(String entryId) {
            super(BaseEntry.class, "baseEntry", "get");
            addParam("entryId", entryId);
        }
    }

    public static class GetPlaybackContextBaseEntryBuilder extends RequestBuilder<PlaybackContext> {
        GetPlaybackContextBaseEntryBuilder(String entryId, PlaybackContextOptions contextDataParams) {
            super(PlaybackContext.class, "baseEntry", "getPlaybackContext");
            addParam("entryId", entryId);
            addParam("contextDataParams", contextDataParams);
        }
    }

    public static class ListBaseEntryBuilder extends RequestBuilder<ListResponse<BaseEntry>> {
        ListBaseEntryBuilder(BaseEntryFilter filter) {
            super(ListResponse.class, "baseEntry", "list");
            addParam("filter", filter);
        }
    }

    public static ListBaseEntryBuilder list(BaseEntryFilter filter) {
        return new ListBaseEntryBuilder(filter);
    }

    public static GetBaseEntryBuilder get(String entryId) {
        return new GetBaseEntryBuilder(entryId);
    }

    public static GetPlaybackContextBaseEntryBuilder getPlaybackContext(String entryId, PlaybackContextOptions contextDataParams) {
        return new GetPlaybackContextBaseEntryBuilder(entryId, contextDataParams);
    }
}
