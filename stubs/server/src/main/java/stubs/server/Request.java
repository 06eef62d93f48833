// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One HTTP request: method, path segments, query parameters, cookies, Basic credentials, body. */
final class Request {
    private final HttpExchange exchange;
    private final List<String> segments = new ArrayList<>();
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Map<String, List<String>> cookies = new LinkedHashMap<>();
    private byte[] body;

    Request(HttpExchange exchange) {
        this.exchange = exchange;
        for (String s : exchange.getRequestURI().getPath().split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        // The app sends most values raw (not URL-encoded), so a value that does not decode is taken as it is.
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
        // Cookie headers may repeat (the app's header plus a cookie jar), each with several cookies.
        List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        String name = part.substring(0, eq).trim();
                        String value = part.substring(eq + 1).trim();
                        cookies.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
                    }
                }
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    String method() {
        return exchange.getRequestMethod().toUpperCase();
    }

    String path() {
        return exchange.getRequestURI().getPath();
    }

    List<String> segments() {
        return segments;
    }

    /** The first value of a parameter; null when absent or sent as the text "null" (the app does that). */
    String param(String name) {
        List<String> values = params.get(name);
        if (values == null || values.isEmpty() || "null".equals(values.get(0))) {
            return null;
        }
        return values.get(0);
    }

    /** Every value of a parameter, e.g. of a repeated {@code includeFields[]}. */
    List<String> params(String name) {
        List<String> values = params.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    /** Every value sent for a cookie name, over all Cookie headers. */
    List<String> cookies(String name) {
        List<String> values = cookies.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** This server's own base URL as the client reached it, e.g. http://127.0.0.1:8080. */
    String baseUrl() {
        String host = header("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    /** The user name and password of an HTTP Basic Authorization header, or null. */
    String[] basicCredentials() {
        String auth = header("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon < 0 ? null : new String[] {pair.substring(0, colon), pair.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    byte[] body() throws IOException {
        if (body == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            body = out.toByteArray();
        }
        return body;
    }
}
