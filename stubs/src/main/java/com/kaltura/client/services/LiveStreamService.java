// Stand-in for the Kaltura client library class LiveStreamService, written from this app's callers.
package com.kaltura.client.services;

import com.kaltura.client.enums.PlaybackProtocol;
import com.kaltura.client.utils.request.RequestBuilder;

public class LiveStreamService {

    public static class IsLiveLiveStreamBuilder extends RequestBuilder<Boolean> {
        IsLiveLiveStreamBuilder(String id, PlaybackProtocol protocol) {
            super(Boolean.class, "liveStream", "isLive");
            addParam("id", id);
            addParam("protocol", protocol);
        }
    }

    public static IsLiveLiveStreamBuilder isLive(String id, PlaybackProtocol protocol) {
        return new IsLiveLiveStreamBuilder(id, protocol);
    }
}
