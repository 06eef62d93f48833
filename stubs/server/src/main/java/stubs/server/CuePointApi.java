// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Media API service cuePoint: list (filter, pager -> {objects, totalCount}). The cue points are those of the seed
 * entries' optional "cuePoints" arrays (each with its objectType, e.g. ThumbCuePoint with id, assetId, subType,
 * title, description, startTime in ms, createdAt in s), of the entries the caller may see, each with its entryId;
 * the filter picks them as {@link MediaApi#matches} says (ThumbCuePointFilter entryIdIn: that entry's ThumbCuePoints).
 */
final class CuePointApi implements ApiService {
    private final Store store;

    CuePointApi(Store store) {
        this.store = store;
    }

    @Override
    public Object call(String action, JSONObject params, Listing caller) throws Exception {
        if (!action.equals("list")) {
            return null;
        }
        List<JSONObject> cuePoints = new ArrayList<>();
        for (JSONObject cuePoint : cuePoints(store, caller)) {
            if (MediaApi.matches(cuePoint, params.optJSONObject("filter"), "CuePoint")) {
                cuePoints.add(cuePoint);
            }
        }
        return MediaApi.list(cuePoints, params.optJSONObject("pager"));
    }

    /** The cue points of the entries the caller may see, each with its entryId. */
    static List<JSONObject> cuePoints(Store store, Listing caller) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject entry : store.entries.values()) {
            JSONArray seed = entry.optJSONArray("cuePoints");
            if (seed == null || !caller.maySee(entry)) {
                continue;
            }
            for (int i = 0; i < seed.length(); i++) {
                JSONObject cuePoint = new JSONObject(seed.getJSONObject(i).toString());
                cuePoint.put("entryId", entry.optString("id"));
                out.add(cuePoint);
            }
        }
        return out;
    }
}
