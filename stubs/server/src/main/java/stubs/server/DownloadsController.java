// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONObject;

import java.util.List;

/**
 * /kmsapi/downloads/{entryId}: where the app downloads an entry's media file, {downloadUrl} (the file
 * {@link MediaFileHandler} serves, with its Content-Length); 404 for an unknown entry, 403 for an entry the caller may
 * not see.
 */
final class DownloadsController implements Controller {
    private final Store store;

    DownloadsController(Store store) {
        this.store = store;
    }

    @Override
    public Response handle(Request req, List<String> path) throws Exception {
        if (!req.method().equals("GET") || path.size() != 1) {
            return null;
        }
        Listing listing = new Listing(store, req);
        JSONObject entry = store.entries.get(path.get(0));
        if (entry == null) {
            return Response.error(404, "No such entry: " + path.get(0));
        }
        if (!listing.maySee(entry)) {
            return Response.error(403, "Access to this entry is forbidden");
        }
        JSONObject out = new JSONObject();
        out.put("downloadUrl", listing.mediaFileUrl(entry.optString("id")));
        return Response.json(out);
    }
}
