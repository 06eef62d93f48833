// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * /kmsapi/search/tags?keyword=: the tags offered as the app's user types one: the distinct tags of the entries the
 * caller may see that start with the keyword (any case; none: all of them), A-Z, a page at a time, as
 * {objects: [{name}], totalCount}.
 */
final class SearchController implements Controller {
    private final Store store;

    SearchController(Store store) {
        this.store = store;
    }

    @Override
    public Response handle(Request req, List<String> path) throws Exception {
        if (!req.method().equals("GET") || path.size() != 1 || !path.get(0).equals("tags")) {
            return null;
        }
        Listing listing = new Listing(store, req);
        String keyword = Listing.keyword(req);
        TreeSet<String> tags = new TreeSet<>();
        for (JSONObject entry : store.entries.values()) {
            for (String tag : listing.maySee(entry) ? entry.optString("tags").split(",") : new String[0]) {
                tag = tag.trim();
                if (!tag.isEmpty() && tag.toLowerCase(Locale.US).startsWith(keyword)) {
                    tags.add(tag);
                }
            }
        }
        List<JSONObject> objects = new ArrayList<>();
        for (String tag : tags) {
            objects.add(new JSONObject().put("name", tag));
        }
        return Response.json(Listing.page(objects, req));
    }
}
