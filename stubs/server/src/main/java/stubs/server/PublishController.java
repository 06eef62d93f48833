// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONObject;

import java.util.List;

/**
 * GET /kmsapi/publish?entryid=X: where an entry may be published, each with publishStatus (the entry is in it):
 * "categories" (the galleries), "my_channels" (the caller owns, manages or is a member of them) and
 * "other_channels", each an object keyed by id.
 */
final class PublishController implements Controller {
    private final Store store;

    PublishController(Store store) {
        this.store = store;
    }

    @Override
    public Response handle(Request req, List<String> path) throws Exception {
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
            item.put("fullName", category.optString("name"));
            item.put("publishStatus", Listing.contains(entry.optJSONArray("categories"), category.optString("id")));
            item.put("canPublishInCategory", isMine || list.equals("categories"));
            out.getJSONObject(list).put(category.optString("id"), item);
        }
        return Response.json(out);
    }
}
