// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * /kmsapi/channels: the list of channels (GET /kmsapi/channels/), the caller's channels by kind
 * (GET /kmsapi/channels/myChannels?type=manager|member|subscribe), both with the list's keyword and sort (see
 * {@link #filtered}); one channel with a page of its entries and its playlists (GET /kmsapi/channels/{id}); and the
 * caller's subscription (GET /kmsapi/channels/{id}/subscribe/ and GET /kmsapi/channels/{id}/unsubscribe/: the caller
 * is added to or taken off the channel's "subscribers", answered the channel as the caller then sees it; 401 for an
 * anonymous caller, 404 for an unknown channel). The subscriptions are kept in memory, in Store.categories: loading
 * the seed again drops them.
 */
final class ChannelsController implements Controller {
    private final Store store;

    ChannelsController(Store store) {
        this.store = store;
    }

    @Override
    public Response handle(Request req, List<String> path) throws Exception {
        if (!req.method().equals("GET") || path.size() > 2) {
            return null;
        }
        Listing listing = new Listing(store, req);
        if (path.isEmpty()) {
            return Response.json(listing.categoryPage(filtered(listing, listing.categories("channel", null), req), req));
        }
        if (path.size() == 1 && path.get(0).equals("myChannels")) {
            return Response.json(listing.categoryPage(filtered(listing, myChannels(listing, req.param("type")), req), req));
        }
        if (path.size() == 2 && !path.get(1).equals("subscribe") && !path.get(1).equals("unsubscribe")) {
            return null;
        }
        JSONObject channel = store.categories.get(path.get(0));
        if (channel == null || !channel.optString("kind").equals("channel")) {
            return Response.error(404, "No such channel: " + path.get(0));
        }
        if (path.size() == 2) {
            return subscription(listing, channel, path.get(1).equals("subscribe"));
        }
        JSONObject out = listing.category(channel);
        List<JSONObject> entries = listing.entriesIn(channel.optString("id"));
        entries.sort(Listing.NEWEST_FIRST);
        out.put("entries", listing.entryPage(entries, req));
        JSONArray playlists = new JSONArray();
        for (JSONObject playlist : store.playlists.values()) {
            if (playlist.optString("channelId").equals(channel.optString("id"))) {
                playlists.put(PlaylistsController.summary(store, playlist));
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

    /** Adds the caller to the channel's subscribers (once), or takes them off; answers the channel then. */
    private Response subscription(Listing listing, JSONObject channel, boolean subscribe) throws Exception {
        if (!listing.signedIn()) {
            return Response.error(401, "Sign in to subscribe to a channel");
        }
        String userId = listing.userId();
        JSONArray before = channel.optJSONArray("subscribers");
        JSONArray subscribers = new JSONArray();
        for (int i = 0; before != null && i < before.length(); i++) {
            if (!before.optString(i).equals(userId)) {
                subscribers.put(before.optString(i));
            }
        }
        if (subscribe) {
            subscribers.put(userId);
        }
        channel.put("subscribers", subscribers);
        return Response.json(listing.category(channel));
    }

    /**
     * The channels whose name or description holds the request's keyword (any case; no keyword: all of them), in
     * the order of its sort ({@link Listing#order}: "views" and "likes" summed over the channel's published entries).
     * No sort, or another: the seed's order, as ties are.
     */
    private static List<JSONObject> filtered(Listing listing, List<JSONObject> channels, Request req) {
        String keyword = Listing.keyword(req);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject channel : channels) {
            if (Listing.matches(channel, keyword, "name", "description")) {
                out.add(channel);
            }
        }
        Comparator<JSONObject> order = Listing.order(req.param("sort"), c -> listing.entriesIn(c.optString("id")));
        if (order != null) {
            out.sort(order);
        }
        return out;
    }
}
