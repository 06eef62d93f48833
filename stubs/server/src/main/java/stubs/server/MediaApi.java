// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The Kaltura media API as the app's client stand-in speaks it (com.kaltura.client.APIOkRequestsExecutor):
 * POST /api_v3/service/{service}/action/{action} with the JSON body {"ks": ..., "&lt;param&gt;": ...}, answered (HTTP
 * 200) {"result": ...} or {"error": {"code", "message"}}; objects carry "objectType". Each service is an
 * {@link ApiService} registered under its name. The ks is a portal session id (the entries' entryPlayerKs): the call
 * is that session's user's. A call with no ks or an unknown one is an anonymous user's, refused (INVALID_KS) when the
 * portal is closed to anonymous callers. Times are in seconds, as the media API has them.
 */
final class MediaApi {
    /** The seed entry fields the media API's entries carry as they are. */
    private static final List<String> ENTRY_FIELDS = Arrays.asList("id", "name", "description", "userId", "tags",
            "type", "mediaType", "duration", "referenceId", "parentEntryId");

    private final Store store;
    private final Map<String, ApiService> services = new HashMap<>();

    MediaApi(Store store) {
        this.store = store;
        services.put("baseEntry", new BaseEntryApi(store));
        services.put("cuePoint", new CuePointApi(store));
        services.put("thumbAsset", new ThumbAssetApi(store));
        services.put("flavorAsset", new FlavorAssetApi(store));
        services.put("liveStream", new LiveStreamApi(store));
        services.put("userEntry", new UserEntryApi(store));
        services.put("quiz", new QuizApi(store));
    }

    /** The answer to the path segments after "api_v3", or null when they are no media API call. */
    Response handle(Request req, List<String> path) throws Exception {
        if (!req.method().equals("POST") || path.size() != 4 || !path.get(0).equals("service")
                || !path.get(2).equals("action")) {
            return null;
        }
        String body = new String(req.body(), StandardCharsets.UTF_8).trim();
        JSONObject params = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        Listing caller = new Listing(store, params.optString("ks", null), req.baseUrl());
        JSONObject answer = new JSONObject();
        try {
            // An unknown ks passes here as anonymous, where the real media API refuses an invalid
            // ks with INVALID_KS.
            if (!caller.signedIn() && !store.anonymousAllowed()) {
                throw new ApiException("INVALID_KS", "Sign in: this portal serves no anonymous caller");
            }
            ApiService service = services.get(path.get(1));
            Object result = service == null ? null : service.call(path.get(3), params, caller);
            if (result == null) {
                throw new ApiException("SERVICE_ACTION_NOT_FOUND", "No such action: " + path.get(1) + "/" + path.get(3));
            }
            answer.put("result", result);
        } catch (ApiException e) {
            JSONObject error = new JSONObject();
            error.put("code", e.code);
            error.put("message", e.getMessage());
            answer.put("error", error);
        }
        return Response.json(answer);
    }

    /** The seed entry with that id, or ENTRY_ID_NOT_FOUND. */
    static JSONObject seedEntry(Store store, String id) throws ApiException {
        JSONObject entry = store.entries.get(id);
        if (entry == null) {
            throw new ApiException("ENTRY_ID_NOT_FOUND", "Entry id \"" + id + "\" not found");
        }
        return entry;
    }

    /** An entry as a MediaEntry, or a LiveStreamEntry (with firstBroadcast) for a live stream (type 7). */
    static JSONObject entry(JSONObject seed, Listing caller) throws Exception {
        boolean live = seed.optInt("type") == 7;
        JSONObject out = new JSONObject();
        out.put("objectType", live ? "LiveStreamEntry" : "MediaEntry");
        for (String field : ENTRY_FIELDS) {
            if (seed.has(field)) {
                out.put(field, seed.get(field));
            }
        }
        out.put("thumbnailUrl", caller.entryThumbnailUrl(seed.optString("id")));
        out.put("createdAt", seed.optLong("createdAt") / 1000);
        if (live) {
            out.put("firstBroadcast", seed.optLong("firstBroadcast", seed.optLong("createdAt") / 1000));
        }
        return out;
    }

    /**
     * An entry's flavors, one playback source each (FlavorAssetApi, BaseEntryApi): the seed entry's "flavors" ({id,
     * bitrate}, kilobits per second), else one mp4 flavor {entryId}_mp4 of unknown bitrate; none for an image.
     */
    static List<JSONObject> flavors(JSONObject seed) throws Exception {
        List<JSONObject> flavors = new ArrayList<>();
        JSONArray seedFlavors = seed.optJSONArray("flavors");
        if (seed.optInt("mediaType") == 2) {
            return flavors;
        }
        if (seedFlavors == null) {
            flavors.add(new JSONObject().put("id", seed.optString("id") + "_mp4"));
        }
        for (int i = 0; seedFlavors != null && i < seedFlavors.length(); i++) {
            flavors.add(seedFlavors.getJSONObject(i));
        }
        return flavors;
    }

    /**
     * Whether an object passes a filter (null: any). The filter's objectType less "Filter" names the objects'
     * objectType, unless it is the base type of the list (e.g. CuePointFilter lists every cue point); then each
     * xEqual of the filter must equal the object's field x, and each xIn must list it (comma separated). The app's
     * filters send nothing else.
     */
    static boolean matches(JSONObject object, JSONObject filter, String baseType) {
        if (filter == null) {
            return true;
        }
        String type = filter.optString("objectType").replaceFirst("Filter$", "");
        if (!type.isEmpty() && !type.equals(baseType) && !type.equals(object.optString("objectType"))) {
            return false;
        }
        // orderBy is ignored, so lists keep the store's order, whereas the real media API sorts by
        // it.
        for (Iterator<String> keys = filter.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = filter.optString(key);
            if (key.endsWith("Equal") && !object.optString(key.substring(0, key.length() - 5)).equals(value)) {
                return false;
            }
            if (key.endsWith("In") && !Arrays.asList(value.split(","))
                    .contains(object.optString(key.substring(0, key.length() - 2)))) {
                return false;
            }
        }
        return true;
    }

    /** One page of a list as {objects, totalCount}: the pager's pageIndex (from 1) and pageSize; no pager: all. */
    static JSONObject list(List<JSONObject> items, JSONObject pager) throws Exception {
        // With no pager every item comes back, where the real media API answers 30 to a page.
        int pageSize = pager == null ? items.size() : pager.optInt("pageSize", items.size());
        int pageIndex = pager == null ? 1 : Math.max(1, pager.optInt("pageIndex", 1));
        JSONArray objects = new JSONArray();
        for (int i = (pageIndex - 1) * pageSize; i < items.size() && i < pageIndex * pageSize; i++) {
            objects.put(items.get(i));
        }
        JSONObject out = new JSONObject();
        out.put("objects", objects);
        out.put("totalCount", items.size());
        return out;
    }
}
