// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Media API service flavorAsset: getWebPlayableByEntryId (entryId -> [FlavorAsset {id, entryId, width, height,
 * bitrate, fileExt}]): the entry's mp4 flavors ({@link MediaApi#flavors}), each of the seed entry's "width" and
 * "height" (1280x720 when it has none), 0x0 for audio; an image has none. ENTRY_ID_NOT_FOUND for an unknown id.
 */
final class FlavorAssetApi implements ApiService {
    private final Store store;

    FlavorAssetApi(Store store) {
        this.store = store;
    }

    @Override
    public Object call(String action, JSONObject params, Listing caller) throws Exception {
        if (!action.equals("getWebPlayableByEntryId")) {
            return null;
        }
        JSONObject entry = MediaApi.seedEntry(store, params.optString("entryId"));
        JSONArray flavors = new JSONArray();
        boolean audio = entry.optInt("mediaType") == 5;
        for (JSONObject seedFlavor : MediaApi.flavors(entry)) {
            JSONObject flavor = new JSONObject();
            flavor.put("objectType", "FlavorAsset");
            flavor.put("id", seedFlavor.optString("id"));
            flavor.put("entryId", entry.optString("id"));
            // Every flavor gets the entry's size and mp4 here, while Kaltura reports each flavor's
            // own.
            flavor.put("width", audio ? 0 : entry.optInt("width", 1280));
            flavor.put("height", audio ? 0 : entry.optInt("height", 720));
            flavor.put("bitrate", seedFlavor.opt("bitrate"));
            flavor.put("fileExt", "mp4");
            flavors.put(flavor);
        }
        return flavors;
    }
}
