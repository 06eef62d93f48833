// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** One HTTP answer: status, headers, body. JSON answers are never empty. */
final class Response {
    static final String JSON = "application/json; charset=utf-8";
    static final String HTML = "text/html; charset=utf-8";

    private final int status;
    private final String contentType;
    private final byte[] body;
    private final List<String[]> headers = new ArrayList<>();

    Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Response json(Object value) {
        return json(200, value);
    }

    /** A JSON object or array as the body; null gives {}. */
    static Response json(int status, Object value) {
        String text = value == null ? "{}" : value.toString();
        return new Response(status, JSON, text.getBytes(StandardCharsets.UTF_8));
    }

    static Response html(int status, String html) {
        return new Response(status, HTML, html.getBytes(StandardCharsets.UTF_8));
    }

    static Response error(int status, String message) throws Exception {
        JSONObject error = new JSONObject();
        error.put("code", status);
        error.put("message", message);
        return json(status, error);
    }

    Response header(String name, String value) {
        headers.add(new String[] {name, value});
        return this;
    }

    int status() {
        return status;
    }

    void send(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        for (String[] h : headers) {
            exchange.getResponseHeaders().add(h[0], h[1]);
        }
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        boolean empty = head || body.length == 0;
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
