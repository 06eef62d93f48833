// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import java.util.List;

/**
 * The handler of one portal controller, /kmsapi/&lt;name&gt;. {@code path} holds the path segments after the
 * controller name (empty segments dropped). It answers null when it has no such action: the server then answers 404.
 */
interface Controller {
    Response handle(Request req, List<String> path) throws Exception;
}
