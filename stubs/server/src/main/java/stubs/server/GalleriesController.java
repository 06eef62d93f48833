// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONObject;

import java.util.List;

/** /kmsapi/galleries/{id}: a gallery (category) with a page of its entries, its sub-galleries and its sub-channels. */
final class GalleriesController implements Controller {
    private final Store store;

    GalleriesController(Store store) {
        this.store = store;
    }

    @Override
    public Response handle(Request req, List<String> path) throws Exception {
        if (!req.method().equals("GET") || path.size() != 1) {
            return null;
        }
        JSONObject gallery = store.categories.get(path.get(0));
        if (gallery == null || !gallery.optString("kind").equals("gallery")) {
            return Response.error(404, "No such gallery: " + path.get(0));
        }
        Listing listing = new Listing(store, req);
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
