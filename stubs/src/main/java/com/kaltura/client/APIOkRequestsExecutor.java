/*
 * Stand-in for the Kaltura client library class APIOkRequestsExecutor, written from this app's callers.
 *
 * queue(request) sends the request on a background thread (android.os.AsyncTask.THREAD_POOL_EXECUTOR, the pool
 * the app's own background work uses) and hands the parsed Response to the builder's completion on that thread: the
 * app's callers move to the main thread themselves (runOnUiThread), and its rich-media task waits in one completion
 * for the answers of others.
 *
 * Wire protocol (ours; the server replacement in stubs/ implements the other side):
 * - Request: POST {endpoint}/api_v3/service/{service}/action/{action}, Content-Type: application/json, body
 *   {"ks": "<the client's ks>", "<param>": <value>, ...}. No "ks" when the client has none; null parameters are
 *   left out. {endpoint} is the Configuration's endpoint (a trailing "/" dropped).
 * - Values: strings, numbers, booleans as they are; enums by name ("AUTO", "PDF"); lists as arrays; objects as
 *   {"objectType": "<class name, e.g. QuizUserEntry>", "<field>": <value>, ...} with only the fields set on them.
 * - Answer (any HTTP status): {"result": <value | object | {"objects": [...], "totalCount": n}>}
 *   or {"error": {"code": "...", "message": "..."}}. Every object in an answer carries "objectType" naming a
 *   class of com.kaltura.client.types (so a list of CuePoint holds AnswerCuePoint, QuestionCuePoint...); only the
 *   top-level result may leave it out, its class being known from the call. A Void action's result is ignored.
 * - Calls (service/action: parameters -> result):
 *   quiz/get: entryId -> Quiz                      quiz/getUrl: entryId, quizOutputType -> String (URL)
 *   userEntry/list: filter, pager -> {objects: UserEntry...}   userEntry/add: userEntry -> UserEntry
 *   userEntry/submitQuiz: id -> QuizUserEntry
 *   cuePoint/list: filter, pager -> {objects: CuePoint...}     cuePoint/add: cuePoint -> CuePoint
 *   cuePoint/update: id, cuePoint -> CuePoint
 *   liveStream/isLive: id, protocol -> Boolean
 *   userEntry/update: id, userEntry (ViewHistoryUserEntry) -> (ignored)
 *   flavorAsset/getWebPlayableByEntryId: entryId -> [FlavorAsset...]
 *   baseEntry/get: entryId -> BaseEntry
 *   baseEntry/getPlaybackContext: entryId, contextDataParams (PlaybackContextOptions) -> PlaybackContext
 *     {sources: [PlaybackSource {url, format: "mp4" | "hls", flavorIds, bitrate (kbit/s, when known)}...],
 *     captionLanguages: [ISO 639 code...], messages: [AccessControlMessage {message}...]}; any message means the
 *     entry may not be played (an access control restriction).
 *   (filters: QuizUserEntryFilter, QuestionCuePointFilter, AnswerCuePointFilter, UserEntryFilter,
 *   ViewHistoryUserEntryFilter; pager: FilterPager, optional in userEntry/list)
 * - A request built with setSessionId(ks) carries that ks instead of the client's.
 * - The Configuration's connect timeout (when set) bounds the connection; enableLogs(true) logs every request and
 *   answer.
 */
package com.kaltura.client;

import android.os.AsyncTask;
import android.util.Log;

import com.kaltura.client.utils.request.RequestElement;
import com.kaltura.client.utils.response.base.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class APIOkRequestsExecutor implements RequestQueue {

    private static final String TAG = "APIOkRequestsExecutor";
    private static final int TIMEOUT_MS = 30000;
    private static APIOkRequestsExecutor sInstance;

    private volatile boolean mLogsEnabled;

    public static synchronized APIOkRequestsExecutor getExecutor() {
        if (sInstance == null) {
            sInstance = new APIOkRequestsExecutor();
        }
        return sInstance;
    }

    public void enableLogs(boolean enabled) {
        mLogsEnabled = enabled;
    }

    @Override
    public void queue(final RequestElement<?> request) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> execute(request));
    }

    private <T> void execute(final RequestElement<T> request) {
        Response<T> response;
        try {
            if (mLogsEnabled) {
                Log.d(TAG, "request " + request.getUrl() + " " + request.getBody());
            }
            String answer = post(request.getUrl(), request.getBody(), request.getConnectTimeout());
            if (mLogsEnabled) {
                Log.d(TAG, "answer " + answer);
            }
            response = request.parseResponse(answer);
        } catch (IOException e) {
            response = new Response<>(null, e);
        }
        request.onComplete(response);
    }

    private static String post(String url, String body, int connectTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout > 0 ? connectTimeout : TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream input = in) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                String text = bytes.toString("UTF-8");
                if (status >= 400 && !text.trim().startsWith("{")) {
                    throw new IOException("HTTP " + status + " from " + url);
                }
                return text;
            }
        } finally {
            connection.disconnect();
        }
    }
}
