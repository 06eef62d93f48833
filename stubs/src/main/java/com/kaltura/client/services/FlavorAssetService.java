// Stand-in for the Kaltura client library class FlavorAssetService, written from this app's callers.
package com.kaltura.client.services;

import com.kaltura.client.types.FlavorAsset;
import com.kaltura.client.utils.request.RequestBuilder;

import java.util.List;

public class FlavorAssetService {

    public static class GetWebPlayableByEntryIdFlavorAssetBuilder extends RequestBuilder<List<FlavorAsset>> {
        GetWebPlayableByEntryIdFlavorAssetBuilder(String entryId) {
            super(List.class, "flavorAsset", "getWebPlayableByEntryId");
            addParam("entryId", entryId);
        }
    }

    public static GetWebPlayableByEntryIdFlavorAssetBuilder getWebPlayableByEntryId(String entryId) {
        return new GetWebPlayableByEntryIdFlavorAssetBuilder(entryId);
    }
}
