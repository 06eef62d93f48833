// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Media API service flavorAsset: getWebPlayableByEntryId (entryId -> [FlavorAsset {id, entryId, width, height,
 * fileExt}]). An entry has one flavor, the mp4 its playback source plays: of the seed entry's "width" and "height"
 * (1280x720 when it has none), 0x0 for audio; an image has none. ENTRY_ID_NOT_FOUND for an unknown id.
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
        int mediaType = entry.optInt("mediaType");
        if (mediaType != 2) {
            boolean audio = mediaType == 5;
            JSONObject flavor = new JSONObject();
            flavor.put("objectType", "FlavorAsset");
            flavor.put("id", MediaApi.flavorId(entry.optString("id")));
            flavor.put("entryId", entry.optString("id"));
            flavor.put("width", audio ? 0 : entry.optInt("width", 1280));
            flavor.put("height", audio ? 0 : entry.optInt("height", 720));
            flavor.put("fileExt", "mp4");
            flavors.put(flavor);
        }
        return flavors;
    }
}
