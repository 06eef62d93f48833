// Stand-in for the Kaltura PlayKit cast plugin class OVPCastBuilder, written from this app's callers.
// Builds the cast MediaInfo of an entry: its content id is the entry id, and its custom data carries the player
// library URL, partner, player config and entry for the receiver.
package com.kaltura.playkit.plugins.googlecast;

import com.google.android.gms.cast.MediaInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OVPCastBuilder extends BasicCastBuilder {

    public MediaInfo build() {
        JSONObject customData = new JSONObject();
        try {
            customData.put("mwEmbedUrl", mMwEmbedUrl);
            customData.put("partnerId", mPartnerId);
            customData.put("uiConfId", mUiConfId);
            customData.put("entryId", mMediaEntryId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new MediaInfo.Builder(mMediaEntryId)
                .setStreamType(mStreamType == StreamType.VOD ? MediaInfo.STREAM_TYPE_BUFFERED : MediaInfo.STREAM_TYPE_NONE)
                .setCustomData(customData)
                .build();
    }
}
