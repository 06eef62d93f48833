// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /kmsapi/galleries: every gallery, flat, whose name or description holds the keyword (any case; none: all of them),
 * a page at a time (GET /kmsapi/galleries/?keyword=&amp;page=&amp;pageSize=); the root galleries, those without a
 * parent, all of them unless a pageSize is sent (GET /kmsapi/galleries/rootgalleries/); and a gallery (category)
 * with a page of its entries, its sub-galleries and its sub-channels (GET /kmsapi/galleries/{id}).
 */
final class GalleriesController implements Controller {
    private final Store store;

    GalleriesController(Store store) {
        this.store = store;
    }

    @Override
    public Response handle(Request req, List<String> path) throws Exception {
        if (!req.method().equals("GET") || path.size() > 1) {
            return null;
        }
        Listing listing = new Listing(store, req);
        if (path.isEmpty()) {
            String keyword = Listing.keyword(req);
            List<JSONObject> galleries = new ArrayList<>();
            for (JSONObject gallery : listing.categories("gallery", null)) {
                if (Listing.matches(gallery, keyword, "name", "description")) {
                    galleries.add(gallery);
                }
            }
            return Response.json(listing.categoryPage(galleries, req));
        }
        if (path.get(0).equals("rootgalleries")) {
            List<JSONObject> roots = new ArrayList<>();
            for (JSONObject gallery : listing.categories("gallery", null)) {
                String parentId = gallery.optString("parentId");
                if (parentId.isEmpty() || parentId.equals("0")) {
                    roots.add(gallery);
                }
            }
            return Response.json(listing.categoryPage(roots, req, roots.size()));
        }
        JSONObject gallery = store.categories.get(path.get(0));
        if (gallery == null || !gallery.optString("kind").equals("gallery")) {
            return Response.error(404, "No such gallery: " + path.get(0));
        }
        String id = gallery.optString("id");
        JSONObject out = listing.category(gallery);
        List<JSONObject> entries = listing.entriesIn(id);
        entries.sort(Listing.NEWEST_FIRST);
        out.put("entries", listing.entryPage(entries, req));
        out.put("subGalleries", listing.categoryPage(listing.categories("gallery", id), req));
        out.put("subChannels", listing.categoryPage(listing.categories("channel", id), req));
        return Response.json(out);
    }
}
