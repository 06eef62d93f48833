// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /kmsapi/entries: the caller's own media (GET /kmsapi/entries/mymedia) and the media of the channels the caller
 * subscribes to (GET /kmsapi/entries/allSubscribedEntries), newest first, a page at a time; and one entry
 * (GET /kmsapi/entries/{id}): 404 for an unknown id, 403 for an entry the caller may not see. The media upload
 * (getUploadKs, add, upload) goes to {@link UploadController}.
 */
final class EntriesController implements Controller {
    private final Store store;
    private final UploadController upload;

    EntriesController(Store store) {
        this.store = store;
        upload = new UploadController(store);
    }

    @Override
    public Response handle(Request req, List<String> path) throws Exception {
        Response uploaded = upload.handle(req, path);
        if (uploaded != null) {
            return uploaded;
        }
        if (!req.method().equals("GET") || path.size() != 1) {
            return null;
        }
        Listing listing = new Listing(store, req);
        List<JSONObject> entries = new ArrayList<>();
        if (path.get(0).equals("mymedia")) {
            for (JSONObject entry : store.entries.values()) {
                if (entry.optString("userId").equals(listing.userId())) {
                    entries.add(entry);
                }
            }
        } else if (path.get(0).equals("allSubscribedEntries")) {
            for (JSONObject entry : Listing.visible(store.entries.values())) {
                for (JSONObject channel : listing.categories("channel", null)) {
                    if (Listing.contains(channel.optJSONArray("subscribers"), listing.userId())
                            && Listing.contains(entry.optJSONArray("categories"), channel.optString("id"))) {
                        entries.add(entry);
                        break;
                    }
                }
            }
        } else {
            JSONObject entry = store.entries.get(path.get(0));
            if (entry == null) {
                return Response.error(404, "No such entry: " + path.get(0));
            }
            if (!listing.maySee(entry)) {
                return Response.error(403, "Access to this entry is forbidden");
            }
            return Response.json(listing.entry(entry));
        }
        entries.sort(Listing.NEWEST_FIRST);
        return Response.json(listing.entryPage(entries, req));
    }
}
