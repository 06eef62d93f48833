// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The data the server works on: the seed as loaded, and the state kept in memory since (sessions). */
final class Store {
    static final String SESSION_COOKIE = "kms_session";
    static final String ANONYMOUS_ROLE = "anonymousRole";

    final JSONObject partner;
    final JSONObject config;
    final JSONObject roles;
    final JSONObject translations;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private Store(JSONObject seed) {
        partner = object(seed, "partner");
        config = object(seed, "config");
        roles = object(seed, "roles");
        translations = object(seed, "translations");
        JSONArray list = seed.optJSONArray("users");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject user = list.optJSONObject(i);
            if (user != null) {
                users.put(user.optString("id"), user);
            }
        }
    }

    static Store load(Path seedFile) throws Exception {
        String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        return new Store(new JSONObject(text));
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

    /** The permissions of a role (an empty object for an unknown role: nothing allowed). */
    JSONObject role(String name) {
        return object(roles, name);
    }

    String openSession(String userId) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }
        sessions.put(id.toString(), userId);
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
        for (String id : req.cookies(SESSION_COOKIE)) {
            String userId = sessions.get(id);
            if (userId != null && users.containsKey(userId)) {
                return users.get(userId);
            }
        }
        return null;
    }
}
