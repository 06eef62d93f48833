// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Media API service userEntry, the caller's view history (Store.history, which the portal reads too): list (filter
 * e.g. UserEntryFilter or ViewHistoryUserEntryFilter with userIdEqual, entryIdEqual; pager -> {objects: the caller's
 * ViewHistoryUserEntry records that match, totalCount}), add (userEntry, a ViewHistoryUserEntry of an entry -> the
 * caller's record of that entry, new with a new numeric id or the one there is, with the fields sent) and update
 * (id, userEntry -> the caller's record of that id with the fields sent; INVALID_OBJECT_ID when there is none). The
 * fields kept are lastTimeReached (s), extendedStatus (PLAYBACK_STARTED, VIEWED: kept as the portal has them,
 * "viewHistory.VIEWED") and playbackContext; each write sets updatedAt. Only a signed-in caller has a history:
 * INVALID_KS for an anonymous one.
 */
final class UserEntryApi implements ApiService {
    private static final String PORTAL_STATUS = "viewHistory.";

    private final Store store;

    UserEntryApi(Store store) {
        this.store = store;
    }

    @Override
    public Object call(String action, JSONObject params, Listing caller) throws Exception {
        if (!action.equals("list") && !action.equals("add") && !action.equals("update")) {
            return null;
        }
        if (!caller.signedIn()) {
            throw new ApiException("INVALID_KS", "The view history needs a signed-in user's ks");
        }
        if (action.equals("list")) {
            List<JSONObject> views = new ArrayList<>();
            for (JSONObject record : store.history) {
                JSONObject view = userEntry(record);
                if (record.optString("userId").equals(caller.userId())
                        && MediaApi.matches(view, params.optJSONObject("filter"), "UserEntry")) {
                    views.add(view);
                }
            }
            return MediaApi.list(views, params.optJSONObject("pager"));
        }
        JSONObject sent = params.optJSONObject("userEntry");
        if (sent == null) {
            sent = new JSONObject();
        }
        JSONObject record = action.equals("add") ? add(sent, caller) : find(params.optInt("id"), caller);
        if (sent.has("lastTimeReached")) {
            record.put("lastTimeReached", sent.optInt("lastTimeReached"));
        }
        if (sent.has("extendedStatus")) {
            record.put("extendedStatus", PORTAL_STATUS + sent.optString("extendedStatus").replace(PORTAL_STATUS, ""));
        }
        if (sent.has("playbackContext")) {
            record.put("playbackContext", sent.optString("playbackContext"));
        }
        record.put("updatedAt", System.currentTimeMillis());
        return userEntry(record);
    }

    /** The caller's record of the entry sent, a new one if it has none. */
    private JSONObject add(JSONObject sent, Listing caller) throws Exception {
        if (!sent.optString("objectType").equals("ViewHistoryUserEntry")) {
            throw new ApiException("INVALID_OBJECT_TYPE", "Only a ViewHistoryUserEntry can be added");
        }
        String entryId = MediaApi.seedEntry(store, sent.optString("entryId")).optString("id");
        int lastId = 0;
        for (JSONObject record : store.history) {
            if (record.optString("userId").equals(caller.userId()) && record.optString("entryId").equals(entryId)) {
                return record;
            }
            lastId = Math.max(lastId, record.optInt("id"));
        }
        JSONObject record = new JSONObject();
        record.put("id", lastId + 1);
        record.put("userId", caller.userId());
        record.put("entryId", entryId);
        store.history.add(record);
        return record;
    }

    private JSONObject find(int id, Listing caller) throws ApiException {
        for (JSONObject record : store.history) {
            if (record.optInt("id") == id && record.optString("userId").equals(caller.userId())) {
                return record;
            }
        }
        throw new ApiException("INVALID_OBJECT_ID", "Invalid object id [" + id + "]");
    }

    /** A history record as the media API's ViewHistoryUserEntry. */
    private static JSONObject userEntry(JSONObject record) throws Exception {
        JSONObject out = new JSONObject();
        out.put("objectType", "ViewHistoryUserEntry");
        out.put("id", record.optInt("id"));
        out.put("entryId", record.optString("entryId"));
        out.put("userId", record.optString("userId"));
        if (record.has("lastTimeReached")) {
            out.put("lastTimeReached", record.optInt("lastTimeReached"));
        }
        if (record.has("extendedStatus")) {
            out.put("extendedStatus", record.optString("extendedStatus").replace(PORTAL_STATUS, ""));
        }
        if (record.has("playbackContext")) {
            out.put("playbackContext", record.optString("playbackContext"));
        }
        out.put("updatedAt", record.optLong("updatedAt") / 1000);
        return out;
    }
}
