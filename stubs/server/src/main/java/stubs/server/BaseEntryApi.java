// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Media API service baseEntry: get (entryId -> the entry, see {@link MediaApi#entry}; ENTRY_ID_NOT_FOUND for an
 * unknown id), getPlaybackContext (entryId, contextDataParams -> PlaybackContext {sources, messages}: one mp4
 * PlaybackSource at this server's media file URL, none for an image; for an entry the caller may not see (neither it
 * nor the entry it is a source of), no source
 * and one AccessControlMessage) and list (filter e.g. BaseEntryFilter parentEntryIdEqual, pager -> {objects,
 * totalCount}: the matching entries the caller may see, or whose parent entry it may see).
 */
final class BaseEntryApi implements ApiService {
    private final Store store;

    BaseEntryApi(Store store) {
        this.store = store;
    }

    @Override
    public Object call(String action, JSONObject params, Listing caller) throws Exception {
        switch (action) {
            case "get":
                return MediaApi.entry(MediaApi.seedEntry(store, params.optString("entryId")), caller);
            case "getPlaybackContext":
                return playbackContext(MediaApi.seedEntry(store, params.optString("entryId")), caller);
            case "list":
                return list(params.optJSONObject("filter"), params.optJSONObject("pager"), caller);
            default:
                return null;
        }
    }

    private JSONObject playbackContext(JSONObject entry, Listing caller) throws Exception {
        JSONArray sources = new JSONArray();
        JSONArray messages = new JSONArray();
        String id = entry.optString("id");
        if (!maySee(entry, caller)) {
            JSONObject message = new JSONObject();
            message.put("objectType", "AccessControlMessage");
            message.put("message", "This entry is not published: only its owner may play it.");
            messages.put(message);
        } else if (entry.optInt("mediaType") != 2) {
            JSONObject source = new JSONObject();
            source.put("objectType", "PlaybackSource");
            source.put("url", caller.mediaFileUrl(id));
            source.put("format", "mp4");
            source.put("flavorIds", MediaApi.flavorId(id));
            sources.put(source);
        }
        JSONObject out = new JSONObject();
        out.put("objectType", "PlaybackContext");
        out.put("sources", sources);
        out.put("messages", messages);
        return out;
    }

    /** Whether the caller may see the entry, or the entry it is a source of (its parent). */
    private boolean maySee(JSONObject seed, Listing caller) {
        JSONObject parent = store.entries.get(seed.optString("parentEntryId"));
        return caller.maySee(seed) || (parent != null && caller.maySee(parent));
    }

    private JSONObject list(JSONObject filter, JSONObject pager, Listing caller) throws Exception {
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject seed : store.entries.values()) {
            if (!maySee(seed, caller)) {
                continue;
            }
            JSONObject entry = MediaApi.entry(seed, caller);
            if (MediaApi.matches(entry, filter, "BaseEntry")) {
                entries.add(entry);
            }
        }
        return MediaApi.list(entries, pager);
    }
}
