// Stand-in for the Kaltura client library class ThumbAssetService, written from this app's callers.
package com.kaltura.client.services;

import com.kaltura.client.utils.request.RequestBuilder;

public class ThumbAssetService {

    public static class GetUrlThumbAssetBuilder extends RequestBuilder<String> {
        GetUrlThumbAssetBuilder(String id) {
            super(String.class, "thumbAsset", "getUrl");
            addParam("id", id);
        }
    }

    public static GetUrlThumbAssetBuilder getUrl(String id) {
        return new GetUrlThumbAssetBuilder(id);
    }
}
