/*
 * Wraps Volley so that subclasses can make HTTP calls to a KMS server and get JSON back through
 * OnHttpRequestListener. Each instance builds and starts its own cache-less RequestQueue in the
 * constructor. executeUrl and executeUrlWithJson queue asynchronous requests, while executeUrlSync
 * blocks on a RequestFuture. Successful bodies pass through parseResponse and getJsonObject, which
 * turn a JSON object or array into a JSONObject. Errors pass through parseError, which follows
 * 301/302 redirects by issuing the call again, and calls slower than 15 seconds are logged to
 * Flurry.
 */
package com.evvania.ikea.kmssdk.Controllers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base Controller for Volley framework to wrap API calls
 */
public abstract class KMSBaseController {

    private static final String TAG = "KMSBaseController";
    /**
     * Subclasses append their API paths to mKmsInstanceURL, while mOriginalUrl is handed unchanged
     * to every request through setOriginalUrl.
     */
    protected Context mContext;
    protected String mKmsInstanceURL;
    protected String mOriginalUrl;

    /**
     * Each controller instance owns a separate queue, so cancelAllRequests on one controller
     * leaves requests queued by other controllers running.
     */
    private RequestQueue mRequestQueue;

    private static final int SOCKET_TIME_OUT = 60000; //60 sec

    public KMSBaseController(Context context, String kmsInstanceUrl, String kmsOriginalUrl) {
        mContext = context;
        mKmsInstanceURL = kmsInstanceUrl;
        mOriginalUrl = kmsOriginalUrl;
        // The queue is started at once, so every new controller starts its own Volley dispatcher
        // threads before any request is made.
        mRequestQueue = prepareRequestQueue();
        mRequestQueue.start();
        // VolleyLog.DEBUG is a static flag, so setting it here turns on verbose Volley logging for
        // the whole process.
        VolleyLog.DEBUG = true;
    }

    /**
     * Same as the four-argument overload with enableCache set to true; parseError also uses this
     * overload to follow redirects.
     */
    protected synchronized void executeUrl(String url, final int httpMethod, OnHttpRequestListener listener) {

        executeUrl(url, httpMethod, true, listener);
    }

    protected synchronized void executeUrl(String url, final int httpMethod, boolean enableCache, OnHttpRequestListener listener) {

        Log.d("executeUrl", url);

        // The map is captured by both listeners, so the success path can add the result and timing
        // before it is logged.
        final OnHttpRequestListener callback = listener;
        Map<String, String> apiCallParms = new HashMap<String, String>();
        apiCallParms.put("API Call URL", url);
        apiCallParms.put("HTTP Method", parseHttpMethod(httpMethod));
        final long time = System.currentTimeMillis();

        KMSJsonObjectRequest request = new KMSJsonObjectRequest(httpMethod, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        parseResponse(response, callback);
                        long time2 = System.currentTimeMillis();
                        long timeSpent = (time2 - time);
                        // Only calls slower than 15000 ms are logged; a 16400 ms call, for
                        // example, is sent to Flurry with a time of "16.4".
                        if (timeSpent > 15000) {
                            apiCallParms.put("HTTP Result", "200");
                            apiCallParms.put("API Call Time", String.format("%.1f", timeSpent / 1000f));
                            FlurryAgent.logEvent("API Call", apiCallParms);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {

                        parseError(error, httpMethod, callback);
                        apiCallParms.put("HTTP Result", error.getLocalizedMessage());
                        FlurryAgent.endTimedEvent("API Call");
                    }
                });

        request.setOriginalUrl(mOriginalUrl);
        request.setShouldCache(false);
        // Volley's DefaultRetryPolicy adds timeout times multiplier on each retry, so with
        // multiplier 1 the timeout doubles: 60 s, then 120 s, 240 s and 480 s across the three
        // retries.
        request.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIME_OUT, 3, 1));

        mRequestQueue.add(request);
    }

    /**
     * Blocks the calling thread until the request finishes. It must not run on the main thread,
     * because Volley delivers results there and the wait would never end. Any failure, including
     * an unparseable body, returns null.
     */
    protected JSONObject executeUrlSync(final String url, final int httpMethod) {

        Log.d("executeUrl", url);
        JSONObject result = null;
        Map<String, String> apiCallParms = new HashMap<String, String>();
        apiCallParms.put("API Call URL", url);
        apiCallParms.put("HTTP Method", parseHttpMethod(httpMethod));
        long time = System.currentTimeMillis();

        RequestFuture<String> future = RequestFuture.newFuture();
        KMSJsonObjectRequest request = new KMSJsonObjectRequest(httpMethod, url, future, future);

        request.setOriginalUrl(mOriginalUrl);
        request.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIME_OUT, 3, 1));

        mRequestQueue.add(request);
        try {
            String response = future.get();
            result = getJsonObject(response);
        } catch (Exception e) {
        }

        long time2 = System.currentTimeMillis();
        long timeSpent = (time2 - time);
        if (timeSpent > 15000) {
            apiCallParms.put("HTTP Result", "200");
            apiCallParms.put("API Call Time", String.format("%.1f", timeSpent / 1000f));
            FlurryAgent.logEvent("API Call", apiCallParms);
        }

        return result;
    }

    protected void executeUrlWithJson(String url, final int httpMethod, JSONObject jsonData, OnHttpRequestListener listener) {

        Log.d("executeUrlWithJson", url);

        final OnHttpRequestListener callback = listener;

        // Unlike KMSJsonObjectRequest, this request takes the error listener before the success
        // listener, and its body already arrives as a JSONObject, so getJsonObject is skipped.
        KMSJsonPostObjectRequest request = new KMSJsonPostObjectRequest(httpMethod, url, jsonData,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {

                        parseError(error, httpMethod, callback);
                    }
                },
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        callback.onHttpRequestCompleted(response);
                    }
                });

        request.setOriginalUrl(mOriginalUrl);
        request.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIME_OUT, 3, 1));

        mRequestQueue.add(request);
    }

    public void cancelAllRequests() {

        // A filter that accepts every request cancels everything in this controller's queue;
        // Volley delivers no callback for a cancelled request.
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * Returns 0 when there is no error or no network response, as with a timeout or no connection.
     */
    protected int getStatusCode(VolleyError error) {
        int statusCode = 0;
        if (error != null) {
            NetworkResponse errorResponse = error.networkResponse;
            if (errorResponse != null) {
                statusCode = errorResponse.statusCode;
            }
        }
        return statusCode;
    }

    // helpers

    private static Network getNetwork() {

        Network network = null;

        HurlStack stack = new HurlStack();

        network = new BasicNetwork(stack);

        return network;
    }

    private RequestQueue prepareRequestQueue() {

        Network network = getNetwork();

        //count cores ...
        int numCores = Runtime.getRuntime().availableProcessors();

        RequestQueue queue = null;

        // more than 4 cores: one network thread per core
        if (numCores > 4) {
            // For example, 8 cores give 8 network threads, while 4 or fewer cores fall back to
            // Volley's default pool size.
            queue = new RequestQueue(new NoCache(), network, numCores);
        } else {
            queue = new RequestQueue(new NoCache(), network);
        }

        return queue;
    }

    // parsing
    private void parseResponse(String response, OnHttpRequestListener callback) {
        // Three outcomes: a parsed object is passed on, for example "[1,2]" arrives as
        // {"objects":[1,2]}; an empty body completes with null; and a non-empty unparseable body
        // such as "OK" fails with a null error.
        JSONObject objResponse = getJsonObject(response);

        if (objResponse != null) {
            callback.onHttpRequestCompleted(objResponse);
        } else if (TextUtils.isEmpty(response)) {
            callback.onHttpRequestCompleted(null);
        } else {
            callback.onHttpRequestFailed(null);
        }
    }

    @NonNull
    private JSONObject getJsonObject(String response) {

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {

            //string may be will be a JSONArray...
            jsonObject = new JSONObject();
            try {
                // A top-level array is wrapped under the key "objects" so that callers always
                // receive a JSONObject; null is returned when neither form parses.
                JSONArray arr = new JSONArray(response);
                jsonObject.put("objects", arr);
            } catch (JSONException e1) {
                e1.printStackTrace();
                jsonObject = null;
            }
        }

        return jsonObject;
    }

    private void parseError(final VolleyError error, final int httpMethod, final OnHttpRequestListener callback) {

        int statusCode = 0;
        if (error.networkResponse != null) {
            statusCode = error.networkResponse.statusCode;
        }
        // For a redirect, the call is made again on the Location header with the same method and
        // callback, and that callback is not called for the 301/302 itself.
        if (statusCode == 301 || statusCode == 302) {
            String location = error.networkResponse.headers.get("location");
            if (location != null && !location.isEmpty()) {
                executeUrl(location, httpMethod, callback);
            }
        } else {
            Log.d(TAG, "onErrorResponse - " + error.getMessage());
            callback.onHttpRequestFailed(error);
        }
    }

    /**
     * Codes that no case matches return null, and HashMap stores that null as the "HTTP Method"
     * value.
     */
    private String parseHttpMethod(int method) {

        String strMethod = null;

        switch (method) {

            case Request.Method.GET:
                strMethod = "GET";
                break;
            case Request.Method.POST:
                strMethod = "POST";
                break;
            case Request.Method.PUT:
                strMethod = "PUT";
                break;
            case Request.Method.HEAD:
                strMethod = "HEAD";
                break;
            case Request.Method.TRACE:
                strMethod = "TRACE";
                break;
            case Request.Method.DELETE:
                strMethod = "DELETE";
                break;
            case Request.Method.OPTIONS:
                strMethod = "OPTIONS";
                break;
            case Request.Method.PATCH:
                strMethod = "PATCH";
                break;
        }

        return strMethod;
    }

    /**
     * Callbacks run on the thread Volley delivers results to. onHttpRequestCompleted may receive
     * null when the body is empty, and onHttpRequestFailed may receive null when the body could
     * not be parsed.
     */
    public interface OnHttpRequestListener {

        void onHttpRequestCompleted(JSONObject jsonResponse);
        void onHttpRequestFailed(VolleyError error);
    }
}
