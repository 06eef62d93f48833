// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.ToIntFunction;

/**
 * What the portal answers about its media, as the app parses it: entries and categories seen by one caller (their
 * per-user fields come from the session's user; an entry's entryPlayerKs is the caller's session id, "" for an
 * anonymous caller), and lists of them one page at a time with their true totalCount.
 */
final class Listing {
    static final int DEFAULT_PAGE_SIZE = 10;
    static final Comparator<JSONObject> NEWEST_FIRST =
            Comparator.comparingLong((JSONObject o) -> o.optLong("createdAt")).reversed();

    private final Store store;
    private final JSONObject user;
    private final String sessionId;
    private final String baseUrl;

    /** The portal's caller: the user of the request's session cookie. */
    Listing(Store store, Request req) {
        this(store, store.sessionId(req), req.baseUrl());
    }

    /** The caller of that session id (null or unknown: anonymous), answered with URLs of that base. */
    Listing(Store store, String sessionId, String baseUrl) {
        this.store = store;
        this.user = store.sessionUser(sessionId);
        this.sessionId = user == null ? null : sessionId;
        this.baseUrl = baseUrl;
    }

    String userId() {
        return user == null ? "" : user.optString("id");
    }

    boolean signedIn() {
        return user != null;
    }

    /** The published entries among those (in a gallery or channel), in their order; the others are in My Media only. */
    static List<JSONObject> visible(Iterable<JSONObject> entries) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject entry : entries) {
            JSONArray categories = entry == null ? null : entry.optJSONArray("categories");
            if (categories != null && categories.length() > 0) {
                out.add(entry);
            }
        }
        return out;
    }

    /** Whether the caller may see that entry: a published one, an unlisted one (its link shows it), or the caller's own. */
    boolean maySee(JSONObject entry) {
        return !visible(Collections.singletonList(entry)).isEmpty() || entry.optBoolean("unlisted")
                || (user != null && entry.optString("userId").equals(userId()));
    }

    /** The entries published in that category. */
    List<JSONObject> entriesIn(String categoryId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject entry : visible(store.entries.values())) {
            if (contains(entry.optJSONArray("categories"), categoryId)) {
                out.add(entry);
            }
        }
        return out;
    }

    static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** The request's keyword, trimmed and in lower case; "" when none was sent. */
    static String keyword(Request req) {
        String keyword = req.param("keyword");
        return keyword == null ? "" : keyword.trim().toLowerCase(Locale.US);
    }

    /** Whether one of those text fields of an entry or category holds the keyword (lower case; "": any holds it). */
    static boolean matches(JSONObject o, String keyword, String... fields) {
        for (String field : fields) {
            if (o.optString(field).toLowerCase(Locale.US).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order of a list's sort value, one of the config's searchSortingValues or a channel count: "alphabetical"
     * by name A-Z, "recent" newest (the seed's createdAt) first, "views" and "likes" most first (summed over the
     * published entries that mediaOf gives for each item: an entry itself, a channel's entries), "members" and
     * "subscribers" most first. Null for no sort or another one: the list keeps its order.
     */
    static Comparator<JSONObject> order(String sort, Function<JSONObject, List<JSONObject>> mediaOf) {
        switch (String.valueOf(sort)) {
            case "alphabetical":
                return Comparator.comparing((JSONObject o) -> o.optString("name").toLowerCase(Locale.US));
            case "recent":
                return NEWEST_FIRST;
            case "views":
                return mostFirst(o -> {
                    int views = 0;
                    for (JSONObject entry : mediaOf.apply(o)) {
                        views += entry.optInt("views");
                    }
                    return views;
                });
            case "likes":
                return mostFirst(o -> {
                    int likes = 0;
                    for (JSONObject entry : mediaOf.apply(o)) {
                        likes += length(entry.optJSONArray("likedBy"));
                    }
                    return likes;
                });
            case "members":
                return mostFirst(o -> length(o.optJSONArray("members")));
            case "subscribers":
                return mostFirst(o -> length(o.optJSONArray("subscribers")));
            default:
                return null;
        }
    }

    private static Comparator<JSONObject> mostFirst(ToIntFunction<JSONObject> count) {
        return Comparator.comparingInt(count).reversed();
    }

    private static int length(JSONArray array) {
        return array == null ? 0 : array.length();
    }

    /** One page of a list as {objects, totalCount}; page 0 and 1 are both the first page. */
    static JSONObject page(List<JSONObject> items, Request req) throws Exception {
        return page(items, req, DEFAULT_PAGE_SIZE);
    }

    /** One page of a list, of that size when the request names none. */
    static JSONObject page(List<JSONObject> items, Request req, int defaultPageSize) throws Exception {
        int pageSize = parse(req.param("pageSize"), defaultPageSize);
        int page = Math.max(1, parse(req.param("page"), 1));
        JSONArray objects = new JSONArray();
        for (int i = (page - 1) * pageSize; pageSize > 0 && i < items.size() && i < page * pageSize; i++) {
            objects.put(items.get(i));
        }
        JSONObject out = new JSONObject();
        out.put("objects", objects);
        out.put("totalCount", items.size());
        return out;
    }

    private static int parse(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** One page of entries, each as the caller sees it. */
    JSONObject entryPage(List<JSONObject> entries, Request req) throws Exception {
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject entry : entries) {
            views.add(entry(entry));
        }
        return page(views, req);
    }

    /**
     * An entry as the app's KMSEntry reads it. Its owner may edit and publish it (privileges); its publishStatus is
     * "published" when it is in a gallery or channel, else "unlisted" or "private"; its additionalData hold its custom
     * field values and shared repository field values, each as {value}; its comments are enabled and open unless the
     * seed entry says otherwise (isCommentsEnabled, isCommentsClosed); commentsCount counts the comments and replies.
     */
    JSONObject entry(JSONObject seed) throws Exception {
        JSONObject out = new JSONObject(seed.toString());
        out.remove("categories");
        out.remove("likedBy");
        out.remove("cuePoints");
        out.remove("captions");
        out.remove("quiz");
        out.remove("customdata");
        out.remove("sharedRepositories");
        out.remove("unlisted");
        String id = seed.optString("id");
        // The media API takes the portal session id as its ks (MediaApi).
        out.put("entryPlayerKs", sessionId == null ? "" : sessionId);
        JSONObject owner = store.user(seed.optString("userId"));
        out.put("displayName", owner == null ? seed.optString("userId") : owner.optString("name"));
        out.put("thumbnailUrl", entryThumbnailUrl(id));
        out.put("createdAtFormatted", date(seed.optLong("createdAt")));
        JSONArray likedBy = seed.optJSONArray("likedBy");
        out.put("likes", likedBy == null ? 0 : likedBy.length());
        out.put("isLiked", contains(likedBy, userId()));
        boolean own = seed.optString("userId").equals(userId());
        out.put("isEntryOwner", own);
        out.put("privileges", new JSONObject().put("editable", own).put("publishable", own).put("srPublishable", false));
        JSONArray categories = seed.optJSONArray("categories");
        String status = categories != null && categories.length() > 0 ? "published"
                : seed.optBoolean("unlisted") ? "unlisted" : "private";
        out.put("publishStatus", new JSONObject().put(id, new JSONArray().put(status)));
        out.put("additionalData", new JSONObject().put("Customdata", fieldValues(seed.optJSONObject("customdata")))
                .put("sharedRepositories", fieldValues(seed.optJSONObject("sharedRepositories"))));
        out.put("isCommentsEnabled", seed.optBoolean("isCommentsEnabled", true));
        out.put("isCommentsClosed", seed.optBoolean("isCommentsClosed"));
        int comments = 0;
        for (JSONObject comment : store.comments) {
            if (comment.optString("entryId").equals(id)) {
                comments++;
            }
        }
        out.put("commentsCount", comments);
        out.put("entryShareLink", baseUrl + "/media/" + URLEncoder.encode(seed.optString("name"), "UTF-8") + "/" + id);
        JSONObject view = lastView(id);
        if (view != null) {
            out.put("userEntry", view);
        }
        return out;
    }

    /** Field values ({field: v or [v...]}) as the app reads them: {field: {value: v}}. */
    private static JSONObject fieldValues(JSONObject values) throws Exception {
        JSONObject out = new JSONObject();
        for (Iterator<String> fields = values == null ? null : values.keys(); fields != null && fields.hasNext(); ) {
            String field = fields.next();
            out.put(field, new JSONObject().put("value", values.get(field)));
        }
        return out;
    }

    /** A time (ms) as the portal writes dates, e.g. 11/30/2026. */
    static String date(long time) {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(time));
    }

    /** The caller's view-history record of an entry, or null. */
    JSONObject lastView(String entryId) {
        for (JSONObject view : store.history) {
            if (view.optString("userId").equals(userId()) && view.optString("entryId").equals(entryId)) {
                return view;
            }
        }
        return null;
    }

    /**
     * A gallery or channel as the app's KMSCategory / KMSChannel / KMSGallery read it, without its entries; its entries
     * may be commented on unless the seed category says otherwise (isCommentsEnabledForCategory).
     */
    JSONObject category(JSONObject seed) throws Exception {
        JSONObject out = new JSONObject(seed.toString());
        out.remove("subscribers");
        out.remove("kind");
        String id = seed.optString("id");
        JSONObject owner = store.user(seed.optString("owner"));
        out.put("displayName", owner == null ? seed.optString("owner") : owner.optString("name"));
        out.put("entryCount", entriesIn(id).size());
        out.put("thumbnail", thumbnailBase() + "/category_id/" + id);
        out.put("url", "/" + seed.optString("kind") + "/" + URLEncoder.encode(seed.optString("name"), "UTF-8") + "/" + id);
        JSONArray subscribers = seed.optJSONArray("subscribers");
        out.put("subscribersCount", subscribers == null ? 0 : subscribers.length());
        out.put("isCurrentUserSubscribed", contains(subscribers, userId()));
        out.put("isCommentsEnabledForCategory", seed.optBoolean("isCommentsEnabledForCategory", true));
        return out;
    }

    /** The categories of that kind ("gallery", "channel") whose parent is parentId (null: any parent). */
    List<JSONObject> categories(String kind, String parentId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : store.categories.values()) {
            if (c.optString("kind").equals(kind) && (parentId == null || parentId.equals(c.optString("parentId")))) {
                out.add(c);
            }
        }
        return out;
    }

    /** One page of categories, each as the caller sees it. */
    JSONObject categoryPage(List<JSONObject> categories, Request req) throws Exception {
        return categoryPage(categories, req, DEFAULT_PAGE_SIZE);
    }

    /** One page of categories, of that size when the request names none. */
    JSONObject categoryPage(List<JSONObject> categories, Request req, int defaultPageSize) throws Exception {
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject category : categories) {
            views.add(category(category));
        }
        return page(views, req, defaultPageSize);
    }

    /** Where this server serves the pictures of the partner's entries and categories (ThumbnailHandler). */
    private String thumbnailBase() {
        return baseUrl + "/p/" + store.partner.optLong("id") + "/thumbnail";
    }

    /** The picture of an entry (ThumbnailHandler), to which the app appends width/N, height/N... */
    String entryThumbnailUrl(String entryId) {
        return thumbnailBase() + "/entry_id/" + entryId;
    }

    /** Where this server serves the PDF of a quiz entry (QuizApi). */
    String quizPdfUrl(String entryId) {
        return baseUrl + "/p/" + store.partner.optLong("id") + "/quizPdf/entryId/" + entryId;
    }

    /** Where this server serves the media file of an entry (MediaFileHandler). */
    String mediaFileUrl(String entryId) {
        return mediaFileUrl(entryId, null);
    }

    /** Where this server serves the media file of one of an entry's flavors (null: the entry's). */
    String mediaFileUrl(String entryId, String flavorId) {
        return baseUrl + "/p/" + store.partner.optLong("id") + "/playManifest/entryId/" + entryId
                + (flavorId == null ? "" : "/flavorId/" + flavorId) + "/format/url/protocol/http/a.mp4";
    }
}
