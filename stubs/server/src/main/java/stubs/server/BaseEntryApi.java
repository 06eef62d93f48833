// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Media API service baseEntry: get (entryId -> the entry, see {@link MediaApi#entry}; ENTRY_ID_NOT_FOUND for an
 * unknown id), getPlaybackContext (entryId, contextDataParams -> PlaybackContext {sources, messages,
 * captionLanguages}: an mp4 PlaybackSource per flavor ({@link MediaApi#flavors}) at this server's media file URL, with
 * its bitrate when known, and the ISO 639 codes of the languages of the entry's captions; for an entry the caller may
 * not see (neither it nor the entry it is a source of), no source and one AccessControlMessage) and list (filter
 * e.g. BaseEntryFilter parentEntryIdEqual, pager -> {objects, totalCount}: the matching entries the caller may see, or whose parent entry it may see).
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
        Set<String> captionLanguages = new LinkedHashSet<>();
        String id = entry.optString("id");
        if (!maySee(entry, caller)) {
            JSONObject message = new JSONObject();
            message.put("objectType", "AccessControlMessage");
            message.put("message", "This entry is not published: only its owner may play it.");
            messages.put(message);
        } else {
            for (JSONObject flavor : MediaApi.flavors(entry)) {
                JSONObject source = new JSONObject();
                source.put("objectType", "PlaybackSource");
                source.put("url", caller.mediaFileUrl(id, flavor.optString("id")));
                source.put("format", "mp4");
                source.put("flavorIds", flavor.optString("id"));
                source.put("bitrate", flavor.opt("bitrate"));
                sources.put(source);
            }
            JSONArray captions = entry.optJSONArray("captions");
            for (int i = 0; captions != null && i < captions.length(); i++) {
                captionLanguages.add(languageCode(captions.getJSONObject(i).optString("language")));
            }
        }
        JSONObject out = new JSONObject();
        out.put("objectType", "PlaybackContext");
        out.put("sources", sources);
        out.put("messages", messages);
        out.put("captionLanguages", new JSONArray(captionLanguages));
        return out;
    }

    /** The ISO 639 code of a language named in English ("French": "fr"), or the name when no code has it. */
    private static String languageCode(String name) {
        for (String code : Locale.getISOLanguages()) {
            if (new Locale(code).getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(name)) {
                return code;
            }
        }
        return name;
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
