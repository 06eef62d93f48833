// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * GET /kmsapi/publish?entryid=X: where an entry may be published, each with publishStatus (the entry is in it),
 * fullName (the seed's, e.g. "Root&gt;site&gt;galleries&gt;Company&gt;Training", as the galleries give it), fullIds
 * (the ids from the root down, joined by "&gt;"), membership (the seed category's, else 1: public) and moderation:
 * "categories" (the galleries), "my_channels" (the caller owns, manages or is a member of them) and
 * "other_channels" (the rest), each an object keyed by id.
 * POST /kmsapi/publish/publish?entryIds[]=..&amp;selectChannels[]=..&amp;selectCategories[]=..&amp;removeChannels[]=..
 * &amp;removeCategories[]=..&amp;state=published|unlisted|private: "published" adds the entries to the galleries and
 * channels selected and takes them out of those removed; "unlisted" and "private" take them out of all, "unlisted"
 * leaving them seen by their link. Answered {success, entryIds, errors (one per entry id, [] when all went), warnings,
 * messages}; an unknown entry or another user's is not changed and fails the call. The changes are kept in memory, in
 * Store.entries: loading the seed again drops them.
 */
final class PublishController implements Controller {
    private final Store store;

    PublishController(Store store) {
        this.store = store;
    }

    @Override
    public Response handle(Request req, List<String> path) throws Exception {
        if (req.method().equals("POST") && path.size() == 1 && path.get(0).equals("publish")) {
            return publish(req);
        }
        if (!req.method().equals("GET") || !path.isEmpty()) {
            return null;
        }
        JSONObject entry = store.entries.get(req.param("entryid"));
        if (entry == null) {
            return Response.error(404, "No such entry: " + req.param("entryid"));
        }
        Listing listing = new Listing(store, req);
        String userId = listing.userId();
        JSONObject out = new JSONObject();
        out.put("categories", new JSONObject());
        out.put("my_channels", new JSONObject());
        out.put("other_channels", new JSONObject());
        for (JSONObject category : store.categories.values()) {
            boolean isMine = category.optString("owner").equals(userId)
                    || Listing.contains(category.optJSONArray("channelManagers"), userId)
                    || Listing.contains(category.optJSONArray("members"), userId);
            String list = category.optString("kind").equals("gallery") ? "categories" : isMine ? "my_channels" : "other_channels";
            JSONObject item = new JSONObject();
            item.put("id", category.optString("id"));
            item.put("name", category.optString("name"));
            item.put("parentId", category.optString("parentId"));
            item.put("fullName", category.optString("fullName", category.optString("name")));
            item.put("fullIds", fullIds(category));
            item.put("membership", category.optInt("membership", 1));
            item.put("moderation", category.optBoolean("moderation"));
            item.put("publishStatus", Listing.contains(entry.optJSONArray("categories"), category.optString("id")));
            item.put("canPublishInCategory", isMine || list.equals("categories"));
            out.getJSONObject(list).put(category.optString("id"), item);
        }
        return Response.json(out);
    }

    /** The ids of a category's parents, from the root down, and its own, joined by "&gt;". */
    private String fullIds(JSONObject category) {
        String ids = category.optString("id");
        for (JSONObject c = store.categories.get(category.optString("parentId")); c != null;
                c = store.categories.get(c.optString("parentId"))) {
            ids = c.optString("id") + ">" + ids;
        }
        return ids;
    }

    private Response publish(Request req) throws Exception {
        Listing listing = new Listing(store, req);
        String state = String.valueOf(req.param("state"));
        JSONArray entryIds = new JSONArray();
        JSONArray errors = new JSONArray();
        boolean success = true;
        for (String id : req.params("entryIds[]")) {
            JSONObject entry = store.entries.get(id);
            String error = entry == null ? "No such entry: " + id
                    : !listing.signedIn() || !entry.optString("userId").equals(listing.userId())
                    ? "Only the entry's owner may publish it" : "";
            entryIds.put(id);
            errors.put(error);
            if (!error.isEmpty()) {
                success = false;
                continue;
            }
            Set<String> categories = new LinkedHashSet<>();
            if (state.equals("published")) {
                JSONArray before = entry.optJSONArray("categories");
                for (int i = 0; before != null && i < before.length(); i++) {
                    categories.add(before.optString(i));
                }
                categories.addAll(req.params("selectChannels[]"));
                categories.addAll(req.params("selectCategories[]"));
                categories.removeAll(req.params("removeChannels[]"));
                categories.removeAll(req.params("removeCategories[]"));
            }
            entry.put("categories", new JSONArray(categories));
            entry.put("unlisted", state.equals("unlisted"));
        }
        JSONObject out = new JSONObject();
        out.put("success", success);
        out.put("entryIds", entryIds);
        out.put("errors", success ? new JSONArray() : errors);
        out.put("warnings", new JSONArray());
        out.put("messages", new JSONArray());
        return Response.json(out);
    }
}
