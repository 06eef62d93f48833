// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONObject;

/**
 * Media API service liveStream: isLive (id, protocol -> true when the entry is a live stream, type 7, whose seed has
 * "isLive": true; else false). ENTRY_ID_NOT_FOUND for an unknown id.
 */
final class LiveStreamApi implements ApiService {
    private final Store store;

    LiveStreamApi(Store store) {
        this.store = store;
    }

    @Override
    public Object call(String action, JSONObject params, Listing caller) throws Exception {
        if (!action.equals("isLive")) {
            return null;
        }
        JSONObject entry = MediaApi.seedEntry(store, params.optString("id"));
        // The stub reads the seed's isLive flag, whereas the real liveStream.isLive reports
        // whether the stream is broadcasting.
        return entry.optInt("type") == 7 && entry.optBoolean("isLive");
    }
}
