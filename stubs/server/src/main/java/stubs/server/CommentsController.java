// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /kmsapi/comments: the comments on an entry, newest first, a page at a time, each with its replies, oldest first
 * (GET /kmsapi/comments/?entryid=&amp;page=N; totalCount counts the comments, not the replies); a new comment, or with
 * parentid a reply to one of the entry's comments (POST /kmsapi/comments/?entryid=&amp;body=&lt;text&gt;[&amp;parentid=]:
 * the new comment; 400 for an empty text, 403 when the caller's role may not post comments or the entry's comments are
 * closed); and the deletion of a comment with its replies (DELETE /kmsapi/comments/?commentId=: {}; 403 for another
 * user's comment). 401 for an anonymous caller adding or deleting, 404 for an unknown entry or comment, 403 for an entry
 * the caller may not see. The comments are kept in memory, in Store.comments: loading the seed again drops the new ones.
 */
final class CommentsController implements Controller {
    private static final String NO_PARENT = "0";

    private final Store store;
    /** The highest comment id seen: a deleted comment's id is not given again. */
    private int lastId;

    CommentsController(Store store) {
        this.store = store;
    }

    @Override
    public Response handle(Request req, List<String> path) throws Exception {
        if (!path.isEmpty()) {
            return null;
        }
        for (JSONObject comment : store.comments) {
            lastId = Math.max(lastId, comment.optInt("id"));
        }
        Listing listing = new Listing(store, req);
        if (req.method().equals("DELETE")) {
            return delete(req, listing);
        }
        if (!req.method().equals("GET") && !req.method().equals("POST")) {
            return null;
        }
        JSONObject entry = store.entries.get(String.valueOf(req.param("entryid")));
        if (entry == null) {
            return Response.error(404, "No such entry: " + req.param("entryid"));
        }
        if (!listing.maySee(entry)) {
            return Response.error(403, "Access to this entry is forbidden");
        }
        if (req.method().equals("POST")) {
            return add(req, listing, entry);
        }
        List<JSONObject> comments = new ArrayList<>();
        for (JSONObject comment : store.comments) {
            if (comment.optString("entryId").equals(entry.optString("id")) && comment.optString("parentId").equals(NO_PARENT)) {
                comments.add(comment(listing, comment));
            }
        }
        comments.sort(Listing.NEWEST_FIRST);
        return Response.json(Listing.page(comments, req));
    }

    /** A comment as the app's KMSComment reads it, with its replies, oldest first. */
    private JSONObject comment(Listing listing, JSONObject seed) throws Exception {
        JSONObject out = new JSONObject(seed.toString());
        JSONObject author = store.user(seed.optString("userId"));
        out.put("displayName", author == null ? seed.optString("userId") : author.optString("name"));
        out.put("updatedAt", seed.optLong("updatedAt", seed.optLong("createdAt")));
        out.put("createdAtFormatted", Listing.date(seed.optLong("createdAt")));
        out.put("isAllowedToDelete", seed.optString("userId").equals(listing.userId()));
        List<JSONObject> replies = new ArrayList<>();
        for (JSONObject comment : store.comments) {
            if (comment.optString("parentId").equals(seed.optString("id"))) {
                replies.add(comment(listing, comment));
            }
        }
        replies.sort(Listing.NEWEST_FIRST.reversed());
        out.put("replies", new JSONArray(replies));
        out.put("childrenCount", replies.size());
        return out;
    }

    private Response add(Request req, Listing listing, JSONObject entry) throws Exception {
        JSONObject user = store.sessionUser(req);
        if (user == null) {
            return Response.error(401, "Sign in to comment");
        }
        String text = req.param("body") == null ? "" : req.param("body").trim();
        if (text.isEmpty()) {
            return Response.error(400, "A comment needs a text");
        }
        if (!store.role(user.optString("role")).optBoolean("postCommentsAllowed") || entry.optBoolean("isCommentsClosed")) {
            return Response.error(403, "No comments may be posted on this entry");
        }
        String parentId = req.param("parentid") == null ? NO_PARENT : req.param("parentid");
        JSONObject parent = find(parentId);
        if (!parentId.equals(NO_PARENT) && (parent == null || !parent.optString("entryId").equals(entry.optString("id"))
                || !parent.optString("parentId").equals(NO_PARENT))) {
            return Response.error(404, "No such comment on this entry: " + parentId);
        }
        long now = System.currentTimeMillis();
        JSONObject comment = new JSONObject();
        comment.put("id", String.valueOf(++lastId));
        comment.put("entryId", entry.optString("id"));
        comment.put("parentId", parentId);
        comment.put("userId", user.optString("id"));
        comment.put("text", text);
        comment.put("createdAt", now);
        comment.put("updatedAt", now);
        store.comments.add(comment);
        return Response.json(comment(listing, comment));
    }

    private Response delete(Request req, Listing listing) throws Exception {
        if (!listing.signedIn()) {
            return Response.error(401, "Sign in to delete a comment");
        }
        JSONObject comment = find(req.param("commentId"));
        if (comment == null) {
            return Response.error(404, "No such comment: " + req.param("commentId"));
        }
        if (!comment.optString("userId").equals(listing.userId())) {
            return Response.error(403, "Only its author may delete a comment");
        }
        String id = comment.optString("id");
        store.comments.removeIf(c -> c.optString("id").equals(id) || c.optString("parentId").equals(id));
        return Response.json(new JSONObject());
    }

    /** The comment with that id, or null. */
    private JSONObject find(String id) {
        for (JSONObject comment : store.comments) {
            if (comment.optString("id").equals(id)) {
                return comment;
            }
        }
        return null;
    }
}
