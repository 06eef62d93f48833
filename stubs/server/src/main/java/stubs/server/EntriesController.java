// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * /kmsapi/entries: the search (GET /kmsapi/entries/?keyword=&amp;type=&amp;sort=&amp;page=&amp;pageSize=, see
 * {@link #search}), the caller's own media (GET /kmsapi/entries/mymedia) and the media of the channels the caller
 * subscribes to (GET /kmsapi/entries/allSubscribedEntries), newest first, a page at a time; published media whose
 * duration (s) fits, in random order (GET /kmsapi/entries/randomEntries?minDuration=&amp;maxDuration=); and one entry
 * (GET /kmsapi/entries/{id}): 404 for an unknown id, 403 for an entry the caller may not see; with a keyword and
 * includeRelatedObjects[]=captions / slides, its relatedObjects hold the captions and slides that match. The caller's
 * like of an entry (GET /kmsapi/entries/{id}/like and /unlike: {}; the caller is added to or taken off its "likedBy"),
 * its owner's edit (POST /kmsapi/entries/edit/{id}[?disclaimer[Accepted]=true], body the entry as the app's KMSEntry
 * writes it: name, description, tags (comma-separated), customdata and sharedRepositories ({field: v or [v...]}),
 * disclaimerField; answered the entry as it then is) and deletion (DELETE /kmsapi/entries/{id}: {}; the entry, its file
 * and its comments are gone), see {@link #change}. The media upload (getUploadKs, add, upload) goes to
 * {@link UploadController}.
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
        Listing listing = new Listing(store, req);
        String method = req.method();
        boolean like = path.size() == 2 && (path.get(1).equals("like") || path.get(1).equals("unlike"));
        boolean edit = path.size() == 2 && path.get(0).equals("edit");
        if (method.equals("GET") && like || method.equals("POST") && edit || method.equals("DELETE") && path.size() == 1) {
            return change(req, listing, path);
        }
        if (!method.equals("GET") || path.size() > 1) {
            return null;
        }
        if (path.isEmpty()) {
            return Response.json(listing.entryPage(search(req), req));
        }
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
        } else if (path.get(0).equals("randomEntries")) {
            int min = Integer.parseInt(req.param("minDuration"));
            int max = Integer.parseInt(req.param("maxDuration"));
            for (JSONObject entry : Listing.visible(store.entries.values())) {
                int duration = entry.optInt("duration");
                if (duration > 0 && duration >= min && duration <= max) {
                    entries.add(entry);
                }
            }
            Collections.shuffle(entries);
            return Response.json(listing.entryPage(entries, req));
        } else {
            JSONObject entry = store.entries.get(path.get(0));
            if (entry == null) {
                return Response.error(404, "No such entry: " + path.get(0));
            }
            if (!listing.maySee(entry)) {
                return Response.error(403, "Access to this entry is forbidden");
            }
            JSONObject out = listing.entry(entry);
            String keyword = Listing.keyword(req);
            if (!keyword.isEmpty() && !req.params("includeRelatedObjects[]").isEmpty()) {
                out.put("relatedObjects", relatedObjects(entry, keyword, req.params("includeRelatedObjects[]"), listing));
            }
            return Response.json(out);
        }
        entries.sort(Listing.NEWEST_FIRST);
        return Response.json(listing.entryPage(entries, req));
    }

    /**
     * A like, unlike, edit or deletion of an entry by the signed-in caller: 401 for an anonymous caller, 404 for an
     * unknown entry, 403 for an entry the caller may not see, or, to edit or delete it, does not own. The changes are
     * kept in memory, in Store.entries: loading the seed again drops them.
     */
    private Response change(Request req, Listing listing, List<String> path) throws Exception {
        String action = path.size() == 1 ? "delete" : path.get(0).equals("edit") ? "edit" : path.get(1);
        String id = path.get(action.equals("edit") ? 1 : 0);
        JSONObject entry = store.entries.get(id);
        if (!listing.signedIn()) {
            return Response.error(401, "Sign in to change an entry");
        }
        if (entry == null) {
            return Response.error(404, "No such entry: " + id);
        }
        if (!listing.maySee(entry)) {
            return Response.error(403, "Access to this entry is forbidden");
        }
        if (!action.endsWith("like") && !entry.optString("userId").equals(listing.userId())) {
            return Response.error(403, "Only the entry's owner may " + action + " it");
        }
        if (action.equals("delete")) {
            store.entries.remove(id);
            store.uploads.remove(id);
            store.comments.removeIf(comment -> comment.optString("entryId").equals(id));
            return Response.json(new JSONObject());
        }
        if (action.equals("edit")) {
            JSONObject body = new JSONObject(new String(req.body(), StandardCharsets.UTF_8));
            for (String field : new String[] {"name", "description", "tags", "customdata", "sharedRepositories"}) {
                if (body.has(field)) {
                    entry.put(field, body.get(field));
                }
            }
            if (body.optBoolean("disclaimerField") || "true".equals(req.param("disclaimer[Accepted]"))) {
                entry.put("disclaimerField", true);
            }
            return Response.json(listing.entry(entry));
        }
        JSONArray before = entry.optJSONArray("likedBy");
        JSONArray likedBy = new JSONArray();
        for (int i = 0; before != null && i < before.length(); i++) {
            if (!before.optString(i).equals(listing.userId())) {
                likedBy.put(before.optString(i));
            }
        }
        if (action.equals("like")) {
            likedBy.put(listing.userId());
        }
        entry.put("likedBy", likedBy);
        return Response.json(new JSONObject());
    }

    /**
     * The entry's captions whose text holds the keyword (CaptionAssetsItems) and its slides whose title or description
     * does (CuePointsAssets, with the slide's picture as downloadUrl), as asked for.
     */
    private static JSONObject relatedObjects(JSONObject entry, String keyword, List<String> searchIn, Listing listing)
            throws Exception {
        JSONObject out = new JSONObject();
        JSONArray captions = new JSONArray();
        JSONArray seedCaptions = entry.optJSONArray("captions");
        for (int i = 0; searchIn.contains("captions") && seedCaptions != null && i < seedCaptions.length(); i++) {
            if (Listing.matches(seedCaptions.getJSONObject(i), keyword, "content")) {
                captions.put(seedCaptions.getJSONObject(i));
            }
        }
        JSONArray slides = new JSONArray();
        JSONArray cuePoints = entry.optJSONArray("cuePoints");
        for (int i = 0; searchIn.contains("slides") && cuePoints != null && i < cuePoints.length(); i++) {
            JSONObject cuePoint = cuePoints.getJSONObject(i);
            if (cuePoint.optString("subType").equals("SLIDE") && Listing.matches(cuePoint, keyword, "title", "description")) {
                JSONObject slide = new JSONObject();
                slide.put("id", cuePoint.optString("id"));
                slide.put("title", cuePoint.optString("title"));
                slide.put("type", "KalturaThumbCuePoint");
                slide.put("subType", "SLIDE");
                slide.put("slideAssetId", cuePoint.optString("assetId"));
                slide.put("downloadUrl", listing.entryThumbnailUrl(entry.optString("id")) + "/vid_sec/" + cuePoint.optLong("startTime") / 1000);
                slide.put("text", cuePoint.optString("description"));
                slide.put("startTime", cuePoint.optLong("startTime"));
                slides.put(slide);
            }
        }
        out.put("CaptionAssetsItems", captions);
        out.put("CuePointsAssets", slides);
        return out;
    }

    /**
     * The published entries whose name, description or tags hold the keyword (any case; no keyword: all of them), of
     * the type asked for, one of the config's searchFilteringValues: "video", "audio", "image" (mediaType 1, 5, 2);
     * "all", none or another: every type. In the order of the sort ({@link Listing#order}: "recent", "alphabetical",
     * "views", "likes"); no sort, or another: the seed's order.
     */
    private List<JSONObject> search(Request req) {
        String keyword = Listing.keyword(req);
        int mediaType = mediaType(req.param("type"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject entry : Listing.visible(store.entries.values())) {
            if (Listing.matches(entry, keyword, "name", "description", "tags")
                    && (mediaType == 0 || entry.optInt("mediaType") == mediaType)) {
                out.add(entry);
            }
        }
        Comparator<JSONObject> order = Listing.order(req.param("sort"), Collections::singletonList);
        if (order != null) {
            out.sort(order);
        }
        return out;
    }

    /** The mediaType of a search type value, 0 for every type. */
    private static int mediaType(String type) {
        switch (String.valueOf(type)) {
            case "video":
                return 1;
            case "audio":
                return 5;
            case "image":
                return 2;
            default:
                return 0;
        }
    }
}
