// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * /kmsapi/configs: the portal config (GET /kmsapi/configs/?client=android; a shared repositories' termsOfUseLink on
 * this server, "/terms", is given with this server's base URL) and the UI strings of a locale
 * (GET /kmsapi/configs/translate?client=android&amp;locale=xx).
 */
final class ConfigsController implements Controller {
    /** Flags the app reads with optInt(...) == 1: sent as 1 or 0. */
    private static final List<String> INT_FLAGS = Arrays.asList("like", "comments", "history",
            "channelSubscription", "anonymousEnabled", "download", "dontShowLoginInMyPage", "publish", "showViews",
            "unlistedEnabled", "uploadEnabled");
    /** Flags the app reads with optBoolean: sent as true or false. */
    private static final List<String> BOOLEAN_FLAGS = Arrays.asList("playerAutoPlayOnLoad", "myMedia", "channels",
            "showMySubscriptionSection", "allowPushNotifications", "playlistContinuousPlay",
            "showEntriesInMySubscriptionSection", "hideInspireMe", "hidePublisherName", "descriptionMandatoryForEdit",
            "tagsMandatoryForEdit");
    /** Keys computed here, never copied from the seed's settings. */
    private static final List<String> COMPUTED = Arrays.asList("serviceUrl", "securedCDNUrl", "playerCDN", "partnerId",
            "uiConfId", "title", "appColor", "appColorR", "appColorG", "appColorB", "androidMinVersion");

    private final Store store;

    ConfigsController(Store store) {
        this.store = store;
    }

    @Override
    public Response handle(Request req, List<String> path) throws Exception {
        if (!req.method().equals("GET")) {
            return null;
        }
        if (path.isEmpty()) {
            return Response.json(config(req.baseUrl()));
        }
        if (path.size() == 1 && path.get(0).equals("translate")) {
            return Response.json(translations(req.param("locale")));
        }
        return null;
    }

    private JSONObject config(String baseUrl) throws Exception {
        JSONObject settings = store.config;
        JSONObject out = new JSONObject();
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = settings.opt(key);
            if (COMPUTED.contains(key)) {
                continue;
            } else if (INT_FLAGS.contains(key)) {
                out.put(key, isSet(value) ? 1 : 0);
            } else if (BOOLEAN_FLAGS.contains(key)) {
                out.put(key, isSet(value));
            } else {
                out.put(key, value);
            }
        }
        // The media API and the player files are served by this server too.
        out.put("serviceUrl", baseUrl);
        out.put("securedCDNUrl", baseUrl);
        out.put("playerCDN", baseUrl);
        // The app parses these two as numbers from strings.
        out.put("partnerId", String.valueOf(store.partner.optLong("id")));
        out.put("uiConfId", String.valueOf(store.partner.optLong("uiConfId")));
        out.put("title", store.partner.optString("name"));
        out.put("androidMinVersion", String.valueOf(settings.optInt("androidMinVersion", 0)));
        JSONObject repositories = settings.optJSONObject("sharedRepositories");
        if (repositories != null && repositories.optString("termsOfUseLink").startsWith("/")) {
            out.put("sharedRepositories", new JSONObject(repositories.toString())
                    .put("termsOfUseLink", baseUrl + repositories.optString("termsOfUseLink")));
        }
        String color = settings.optString("appColor");
        if (color.matches("#[0-9a-fA-F]{6}")) {
            int rgb = Integer.parseInt(color.substring(1), 16);
            out.put("appColorR", (rgb >> 16) & 0xff);
            out.put("appColorG", (rgb >> 8) & 0xff);
            out.put("appColorB", rgb & 0xff);
        }
        return out;
    }

    /** The strings of a locale ("en_US" falls back to "en"); an empty object for an unknown locale. */
    private JSONObject translations(String locale) throws Exception {
        JSONObject strings = null;
        if (locale != null) {
            strings = store.translations.optJSONObject(locale);
            String language = locale.split("[_-]")[0];
            if (strings == null && !language.isEmpty()) {
                strings = store.translations.optJSONObject(language);
            }
        }
        JSONObject out = new JSONObject();
        out.put("translations", strings == null ? new JSONObject() : strings);
        return out;
    }

    /** A seed setting as a flag: true, 1, "1", "true" and "yes" are set. */
    private static boolean isSet(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String s = String.valueOf(value).trim();
        return s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes");
    }
}
