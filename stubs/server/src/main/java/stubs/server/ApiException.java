// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

/** A media API error: answered as {"error": {"code": code, "message": message}}. */
final class ApiException extends Exception {
    final String code;

    ApiException(String code, String message) {
        super(message);
        this.code = code;
    }
}
