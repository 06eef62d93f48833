// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONObject;

import java.util.List;

/**
 * /kmsapi/access: who the caller is (GET), sign-out (DELETE), and the sign-in page (GET /kmsapi/access/session,
 * HTTP Basic credentials checked against the seed users).
 */
final class AccessController implements Controller {
    private final Store store;

    AccessController(Store store) {
        this.store = store;
    }

    @Override
    public Response handle(Request req, List<String> path) throws Exception {
        if (path.isEmpty() && req.method().equals("GET")) {
            return Response.json(access(store.sessionUser(req)));
        }
        if (path.isEmpty() && req.method().equals("DELETE")) {
            store.closeSessions(req);
            return Response.json(new JSONObject())
                    .header("Set-Cookie", Store.SESSION_COOKIE + "=; Path=/; Max-Age=0");
        }
        if (path.size() == 1 && path.get(0).equals("session") && req.method().equals("GET")) {
            return session(req);
        }
        return null;
    }

    /** The user-access object of a user, or of an anonymous caller when user is null. */
    private JSONObject access(JSONObject user) throws Exception {
        boolean loggedIn = user != null;
        String roleName = loggedIn ? user.optString("role") : Store.ANONYMOUS_ROLE;
        JSONObject role = store.role(roleName);
        JSONObject out = new JSONObject();
        out.put("userLoggedIn", loggedIn);
        out.put("userId", loggedIn ? user.optString("id") : "");
        out.put("userDisplayName", loggedIn ? user.optString("name") : "");
        out.put("userRole", roleName);
        out.put("uploadAllowed", role.optBoolean("uploadAllowed"));
        out.put("channelsAllowed", role.optBoolean("channelsAllowed"));
        out.put("postCommentsAllowed", role.optBoolean("postCommentsAllowed"));
        // Without share options the app asks an anonymous user to sign in before sharing.
        JSONObject share = store.config.optJSONObject("share");
        if (loggedIn && share != null) {
            out.put("userShareOptions", share);
        }
        return out;
    }

    /**
     * The sign-in page. The app's LoginActivity finds the cookie name in the page body as the text after '"&gt;'
     * that starts with "kms", and then keeps the WebView's cookies as its session cookie.
     */
    private Response session(Request req) throws Exception {
        String[] credentials = req.basicCredentials();
        JSONObject user = credentials == null ? null : store.checkPassword(credentials[0], credentials[1]);
        if (user == null) {
            return Response.html(401, page("Sign in required", "<p>Sign in with your user name and password.</p>"))
                    .header("WWW-Authenticate", "Basic realm=\"KMS\"");
        }
        String sessionId = store.openSession(user.optString("id"));
        String body = "<div id=\"session\">" + Store.SESSION_COOKIE + "</div>"
                + "<p>Signed in as " + escape(user.optString("name")) + ".</p>";
        return Response.html(200, page("Signed in", body))
                .header("Set-Cookie", Store.SESSION_COOKIE + "=" + sessionId + "; Path=/");
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
