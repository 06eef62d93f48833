// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * /kmsapi/playlists/{id}: a playlist with one page of its entries. The id is a manual playlist's id, or the name of a
 * rule the home page asks for in its place ("recent": newest first, "popular": most viewed first). The answer's id
 * echoes the id asked for: the app matches its home rows by it.
 */
final class PlaylistsController implements Controller {
    private final Store store;

    PlaylistsController(Store store) {
        this.store = store;
    }

    @Override
    public Response handle(Request req, List<String> path) throws Exception {
        if (!req.method().equals("GET") || path.size() != 1) {
            return null;
        }
        String id = path.get(0);
        Listing listing = new Listing(store, req);
        JSONObject playlist = store.playlists.get(id);
        List<JSONObject> entries;
        JSONObject out = new JSONObject();
        if (playlist != null) {
            entries = entries(store, playlist);
            out.put("name", playlist.optString("name"));
            out.put("description", playlist.optString("description"));
            out.put("detailsView", playlist.optString("detailsView", "0"));
            out.put("type", "custom_playlist");
        } else if (id.equals("recent") || id.equals("popular")) {
            entries = Listing.visible(store.entries.values());
            entries.sort(id.equals("recent") ? Listing.NEWEST_FIRST
                    : Comparator.comparingInt((JSONObject e) -> e.optInt("views")).reversed());
            out.put("name", id);
            out.put("type", id);
        } else {
            return Response.error(404, "No such playlist: " + id);
        }
        out.put("id", id);
        out.put("url", "/playlist/" + id);
        out.put("entries", listing.entryPage(entries, req));
        return Response.json(out);
    }

    /** The published entries of a manual playlist, in its order. */
    private static List<JSONObject> entries(Store store, JSONObject playlist) {
        List<JSONObject> entries = new ArrayList<>();
        JSONArray ids = playlist.optJSONArray("entries");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            entries.add(store.entries.get(ids.optString(i)));
        }
        return Listing.visible(entries);
    }

    /**
     * A manual playlist as a channel's page lists it, without its entries: their ids (entriesCsvList), the time in
     * seconds of the newest one (lastUpdated; 0 when it has none) and its page on the portal (url).
     */
    static JSONObject summary(Store store, JSONObject playlist) throws Exception {
        List<String> ids = new ArrayList<>();
        long newest = 0;
        for (JSONObject entry : entries(store, playlist)) {
            ids.add(entry.optString("id"));
            newest = Math.max(newest, entry.optLong("createdAt"));
        }
        String id = playlist.optString("id");
        return new JSONObject().put("id", id).put("name", playlist.optString("name"))
                .put("description", playlist.optString("description")).put("type", "custom_playlist")
                .put("url", "/playlist/" + id).put("entriesCsvList", String.join(",", ids))
                .put("lastUpdated", newest / 1000);
    }
}
