// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONObject;

/**
 * Media API service thumbAsset: getUrl (id -> the URL of that slide's picture). A thumb asset is named by a cue
 * point's assetId (CuePointApi); its picture is its entry's (ThumbnailHandler) at the cue point's second,
 * .../entry_id/{entryId}/vid_sec/{startTime / 1000}. THUMB_ASSET_ID_NOT_FOUND when no cue point names it.
 */
final class ThumbAssetApi implements ApiService {
    private final Store store;

    ThumbAssetApi(Store store) {
        this.store = store;
    }

    @Override
    public Object call(String action, JSONObject params, Listing caller) throws Exception {
        if (!action.equals("getUrl")) {
            return null;
        }
        String id = params.optString("id");
        for (JSONObject cuePoint : CuePointApi.cuePoints(store, caller)) {
            if (!id.isEmpty() && id.equals(cuePoint.optString("assetId"))) {
                return caller.entryThumbnailUrl(cuePoint.optString("entryId"))
                        + "/vid_sec/" + cuePoint.optLong("startTime") / 1000;
            }
        }
        throw new ApiException("THUMB_ASSET_ID_NOT_FOUND", "Thumb asset id \"" + id + "\" not found");
    }
}
