// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONObject;

/**
 * One service of the media API, /api_v3/service/&lt;name&gt;/action/&lt;action&gt; (see {@link MediaApi}). {@code params}
 * is the request's JSON body (ks and the call's parameters); {@code caller} is who the ks names. It answers the
 * action's result (a JSON object or array, a string, a boolean), null when it has no such action, or throws an
 * {@link ApiException} for an error answer.
 */
interface ApiService {
    Object call(String action, JSONObject params, Listing caller) throws Exception;
}
