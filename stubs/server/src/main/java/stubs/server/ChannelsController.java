// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /kmsapi/channels: the list of channels (GET /kmsapi/channels/), the caller's channels by kind
 * (GET /kmsapi/channels/myChannels?type=manager|member|subscribe) and one channel with a page of its entries and its
 * playlists (GET /kmsapi/channels/{id}).
 */
final class ChannelsController implements Controller {
    private final Store store;

    ChannelsController(Store store) {
        this.store = store;
    }

    @Override
    public Response handle(Request req, List<String> path) throws Exception {
        if (!req.method().equals("GET") || path.size() > 1) {
            return null;
        }
        Listing listing = new Listing(store, req);
        if (path.isEmpty()) {
            return Response.json(listing.categoryPage(listing.categories("channel", null), req));
        }
        if (path.get(0).equals("myChannels")) {
            return Response.json(listing.categoryPage(myChannels(listing, req.param("type")), req));
        }
        JSONObject channel = store.categories.get(path.get(0));
        if (channel == null || !channel.optString("kind").equals("channel")) {
            return Response.error(404, "No such channel: " + path.get(0));
        }
        JSONObject out = listing.category(channel);
        List<JSONObject> entries = listing.entriesIn(channel.optString("id"));
        entries.sort(Listing.NEWEST_FIRST);
        out.put("entries", listing.entryPage(entries, req));
        JSONArray playlists = new JSONArray();
        for (JSONObject playlist : store.playlists.values()) {
            if (playlist.optString("channelId").equals(channel.optString("id"))) {
                JSONObject p = new JSONObject();
                p.put("id", playlist.optString("id"));
                p.put("name", playlist.optString("name"));
                p.put("description", playlist.optString("description"));
                p.put("type", "custom_playlist");
                playlists.put(p);
            }
        }
        JSONObject playlistList = new JSONObject();
        playlistList.put("objects", playlists);
        playlistList.put("totalCount", playlists.length());
        out.put("playlists", playlistList);
        return Response.json(out);
    }

    /** The channels the caller manages (owner or manager), is a member of, or subscribes to. */
    private List<JSONObject> myChannels(Listing listing, String type) {
        String userId = listing.userId();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject channel : listing.categories("channel", null)) {
            boolean mine;
            if ("subscribe".equals(type)) {
                mine = Listing.contains(channel.optJSONArray("subscribers"), userId);
            } else if ("member".equals(type)) {
                mine = Listing.contains(channel.optJSONArray("members"), userId);
            } else {
                mine = channel.optString("owner").equals(userId)
                        || Listing.contains(channel.optJSONArray("channelManagers"), userId);
            }
            if (mine && !userId.isEmpty()) {
                out.add(channel);
            }
        }
        return out;
    }
}
