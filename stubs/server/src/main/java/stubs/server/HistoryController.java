// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** /kmsapi/history: the entries the caller has watched, last watched first, each with its view record (userEntry). */
final class HistoryController implements Controller {
    private final Store store;

    HistoryController(Store store) {
        this.store = store;
    }

    @Override
    public Response handle(Request req, List<String> path) throws Exception {
        if (!req.method().equals("GET") || !path.isEmpty()) {
            return null;
        }
        Listing listing = new Listing(store, req);
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject view : store.history) {
            if (view.optString("userId").equals(listing.userId()) && store.entries.containsKey(view.optString("entryId"))) {
                views.add(view);
            }
        }
        views.sort((a, b) -> Long.compare(b.optLong("updatedAt"), a.optLong("updatedAt")));
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject view : views) {
            entries.add(store.entries.get(view.optString("entryId")));
        }
        return Response.json(listing.entryPage(Listing.visible(entries), req));
    }
}
