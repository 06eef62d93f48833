// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data the server works on: the seed as loaded (partner, users, config, entries, categories, playlists, view
 * history, comments), and the state kept in memory since (sessions, upload KSes, the views the media API writes into
 * the history, the entries the app uploads with their files, the channel subscriptions in the channels' subscribers,
 * the quiz user entries with their answers, the likes in the entries' likedBy, the entries' edits, publishing and
 * deletion, and the comments added and deleted). When the seed file changes, the seed is loaded again (the sessions and
 * upload KSes stay; the history, the entries, the categories and the comments are the seed's again, so views written,
 * entries uploaded, edited or deleted, subscriptions, likes and comments made and quizzes taken meanwhile are gone), so
 * an entry added to it meanwhile shows on the app's next refresh.
 */
final class Store {
    static final String SESSION_COOKIE = "kms_session";
    static final String ANONYMOUS_ROLE = "anonymousRole";

    JSONObject partner;
    JSONObject config;
    JSONObject roles;
    JSONObject translations;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** Entries by id: their seed fields, e.g. categories (ids of the galleries and channels they are published in). */
    final Map<String, JSONObject> entries = new LinkedHashMap<>();
    /** Galleries and channels by id ("kind": "gallery" or "channel"), a tree by parentId. */
    final Map<String, JSONObject> categories = new LinkedHashMap<>();
    /** Manual playlists by id: their entry ids in order, and the channel they belong to, if any. */
    final Map<String, JSONObject> playlists = new LinkedHashMap<>();
    /**
     * The users' view history, one record per user and entry: id (a number), userId, entryId, lastTimeReached
     * (seconds), extendedStatus ("viewHistory.PLAYBACK_STARTED" ...), playbackContext, updatedAt (ms). The portal
     * reads it (/kmsapi/history, each entry's userEntry) and the media API reads and writes it (userEntry/...).
     */
    final List<JSONObject> history = new ArrayList<>();
    /**
     * The users' takes of quiz entries (media API userEntry/..., cuePoint/...): id (a number), userId, entryId,
     * status (ACTIVE, QUIZ_SUBMITTED), score (0 to 1, once submitted), answers (AnswerCuePoints, oldest first).
     */
    final List<JSONObject> quizUserEntries = new ArrayList<>();
    /**
     * The comments on entries (CommentsController), as written: id (a number, as text), entryId, parentId (the comment
     * a reply answers, "0" for a comment), userId, text, createdAt and updatedAt (ms).
     */
    final List<JSONObject> comments = new ArrayList<>();
    /** The files uploaded into entries (UploadController), by entry id. */
    final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The upload KSes given out (GET /kmsapi/entries/getUploadKs): the user of each. */
    private final Map<String, String> uploadKses = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Path seedFile;
    private long seedModified;

    private Store(Path seedFile) {
        this.seedFile = seedFile;
    }

    static Store load(Path seedFile) throws Exception {
        Store store = new Store(seedFile);
        store.reloadIfChanged();
        return store;
    }

    /** Loads the seed file if it changed since it was last loaded. */
    void reloadIfChanged() throws Exception {
        long modified = Files.getLastModifiedTime(seedFile).toMillis();
        if (modified == seedModified) {
            return;
        }
        seedModified = modified;
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        users.clear();
        entries.clear();
        categories.clear();
        playlists.clear();
        history.clear();
        quizUserEntries.clear();
        comments.clear();
        uploads.clear();
        partner = object(seed, "partner");
        config = object(seed, "config");
        roles = object(seed, "roles");
        translations = object(seed, "translations");
        byId(seed.optJSONArray("users"), users);
        byId(seed.optJSONArray("entries"), entries);
        byId(seed.optJSONArray("categories"), categories);
        byId(seed.optJSONArray("playlists"), playlists);
        JSONArray views = seed.optJSONArray("history");
        for (int i = 0; views != null && i < views.length(); i++) {
            history.add(views.optJSONObject(i));
        }
        JSONArray seedComments = seed.optJSONArray("comments");
        for (int i = 0; seedComments != null && i < seedComments.length(); i++) {
            comments.add(seedComments.optJSONObject(i));
        }
    }

    private static void byId(JSONArray list, Map<String, JSONObject> into) {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null) {
                into.put(o.optString("id"), o);
            }
        }
    }

    private static JSONObject object(JSONObject parent, String name) {
        JSONObject o = parent.optJSONObject(name);
        return o == null ? new JSONObject() : o;
    }

    /** The user with that id and password, or null. */
    JSONObject checkPassword(String userId, String password) {
        JSONObject user = users.get(userId);
        return user != null && user.optString("password").equals(password) ? user : null;
    }

    JSONObject user(String id) {
        return users.get(id);
    }

    /** Whether the portal serves its media to callers who are not signed in. */
    boolean anonymousAllowed() {
        return config.optInt("anonymousEnabled") == 1 || config.optBoolean("anonymousEnabled");
    }

    /** The permissions of a role (an empty object for an unknown role: nothing allowed). */
    JSONObject role(String name) {
        return object(roles, name);
    }

    String openSession(String userId) {
        String id = randomId();
        sessions.put(id, userId);
        return id;
    }

    /** A new upload KS of that user. */
    String openUploadKs(String userId) {
        // An upload KS here is only a random key looked up in memory, unlike a Kaltura KS, which
        // carries its user and expiry in signed form.
        String ks = randomId();
        uploadKses.put(ks, userId);
        return ks;
    }

    /** The user of an upload KS, or null. */
    JSONObject uploadKsUser(String ks) {
        String userId = ks == null ? null : uploadKses.get(ks);
        return userId == null ? null : users.get(userId);
    }

    /** 32 random hex digits. */
    private String randomId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }
        return id.toString();
    }

    /** Ends every session named by the request's session cookies. */
    void closeSessions(Request req) {
        for (String id : req.cookies(SESSION_COOKIE)) {
            sessions.remove(id);
        }
    }

    /** The user of the request's session cookie, or null for an anonymous request. */
    JSONObject sessionUser(Request req) {
        return sessionUser(sessionId(req));
    }

    /** The first of the request's session cookies that names a session of a known user, or null. */
    String sessionId(Request req) {
        for (String id : req.cookies(SESSION_COOKIE)) {
            if (sessionUser(id) != null) {
                return id;
            }
        }
        return null;
    }

    /** The user of a session id (a portal session, or the same id sent as the media API's ks), or null. */
    JSONObject sessionUser(String sessionId) {
        String userId = sessionId == null ? null : sessions.get(sessionId);
        return userId == null ? null : users.get(userId);
    }
}
