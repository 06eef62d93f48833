// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * The app's media upload under /kmsapi/entries (EntriesController hands it these), as the app's FileUploader speaks it:
 * GET /kmsapi/entries/getUploadKs: {ks, expiry (s)}, an upload KS of the signed-in caller (401 for an anonymous one;
 * the expiry, a day on, is not checked);
 * PUT /kmsapi/entries/add/?name=..&amp;token=&lt;upload KS&gt;[&amp;disclaimerApproval]&amp;adminTags=..: a new entry of the
 * KS's user, "0_upl00001" and on, converting (status "1") and unpublished (in its owner's My Media only);
 * POST /kmsapi/entries/upload?ks=&lt;upload KS&gt;&amp;entryId=..&amp;fileName=.., body the file's bytes: the file is kept
 * with the entry (Store.uploads, served by MediaFileHandler), its mediaType is taken from the file name's extension
 * and it is ready (status "2") at once, as there is no conversion here. Both answer the entry as Listing.entry gives
 * it; 403 for an unknown KS, or an entry that is not the KS's user's; 404 for an unknown entry. The new entries and
 * their files are kept in memory, in Store.entries: loading the seed again drops them.
 */
final class UploadController {
    private static final String STATUS_CONVERTING = "1";
    private static final String STATUS_READY = "2";
    /** A day, in seconds. */
    private static final int KS_LIFETIME = 24 * 60 * 60;

    private final Store store;

    UploadController(Store store) {
        this.store = store;
    }

    /** The answer to the path segments after "entries", or null when they are no upload call. */
    Response handle(Request req, List<String> path) throws Exception {
        if (path.size() != 1) {
            return null;
        }
        String action = req.method() + " " + path.get(0);
        if (action.equals("GET getUploadKs")) {
            return uploadKs(req);
        }
        if (action.equals("PUT add")) {
            return add(req);
        }
        if (action.equals("POST upload")) {
            return upload(req);
        }
        return null;
    }

    private Response uploadKs(Request req) throws Exception {
        JSONObject user = store.sessionUser(req);
        if (user == null) {
            return Response.error(401, "Sign in to upload media");
        }
        JSONObject out = new JSONObject();
        out.put("ks", store.openUploadKs(user.optString("id")));
        out.put("expiry", (int) (System.currentTimeMillis() / 1000) + KS_LIFETIME);
        return Response.json(out);
    }

    private Response add(Request req) throws Exception {
        JSONObject user = store.uploadKsUser(req.param("token"));
        if (user == null) {
            return Response.error(403, "Invalid upload token");
        }
        String id;
        int n = 1;
        do {
            id = String.format(Locale.US, "0_upl%05d", n++);
        } while (store.entries.containsKey(id));
        JSONObject entry = new JSONObject();
        entry.put("id", id);
        entry.put("name", req.param("name"));
        entry.put("description", "");
        entry.put("mediaType", 1);
        entry.put("type", 1);
        entry.put("duration", 0);
        entry.put("userId", user.optString("id"));
        entry.put("tags", "");
        entry.put("adminTags", req.param("adminTags"));
        entry.put("createdAt", System.currentTimeMillis());
        entry.put("views", 0);
        entry.put("plays", 0);
        entry.put("status", STATUS_CONVERTING);
        entry.put("categories", new JSONArray());
        // The disclaimer agreed to before the upload: the app's KMSEntry reads it as disclaimerField.
        entry.put("disclaimerField", req.param("disclaimerApproval") != null);
        store.entries.put(id, entry);
        return Response.json(new Listing(store, req).entry(entry));
    }

    private Response upload(Request req) throws Exception {
        JSONObject user = store.uploadKsUser(req.param("ks"));
        if (user == null) {
            return Response.error(403, "Invalid upload KS");
        }
        JSONObject entry = store.entries.get(req.param("entryId"));
        if (entry == null) {
            return Response.error(404, "No such entry: " + req.param("entryId"));
        }
        if (!entry.optString("userId").equals(user.optString("id"))) {
            return Response.error(403, "This entry is not yours");
        }
        byte[] file = req.body();
        String fileName = req.param("fileName");
        store.uploads.put(entry.optString("id"), file);
        entry.put("fileName", fileName);
        entry.put("fileSize", file.length);
        entry.put("mediaType", mediaType(fileName, entry.optInt("mediaType")));
        entry.put("status", STATUS_READY);
        return Response.json(new Listing(store, req).entry(entry));
    }

    /** The media type of a file by its name's extension (1 video, 5 audio, 2 image), or otherwise. */
    private static int mediaType(String fileName, int otherwise) {
        String name = String.valueOf(fileName).toLowerCase(Locale.US);
        String extension = name.substring(name.lastIndexOf('.') + 1);
        switch (extension) {
            case "mp4":
            case "mov":
                return 1;
            case "mp3":
            case "m4a":
            case "wav":
            case "aac":
                return 5;
            case "jpg":
            case "jpeg":
            case "png":
                return 2;
            default:
                return otherwise;
        }
    }
}
