/*
 * Volley JSON-object request with the same Accept, User-Agent, cookie and original-URL header
 * rules as KMSJsonObjectRequest, except that it sets no Content-Type header.
 */
package com.evvania.ikea.kmssdk.Controllers;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evvania.ikea.kmssdk.KMS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class KMSJsonPostObjectRequest extends JsonObjectRequest {
    private String originalUrl;

    /**
     * The error listener comes before the success listener in this constructor, and both are
     * passed to super in Volley's order.
     */
    public KMSJsonPostObjectRequest(int method, String url, JSONObject jsonRequest, Response.ErrorListener errorListener, Response.Listener<JSONObject> listener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<>();
        params.put("Accept", "application/json");
        params.put("User-Agent", "KMSNativeAndroidApp");
        // Read on each call; a null or empty cookie sends no Cookie header.
        String cookeFromKms = KMS.getSessionCookie();

        if ((cookeFromKms != null) && (!cookeFromKms.equals(""))) {
            params.put("Cookie", cookeFromKms);
        }

        if(!TextUtils.isEmpty(originalUrl)) {
            params.put("X-Application-Used-Url", originalUrl);
        }
        return params;
    }

    public void setOriginalUrl(String url) {
        originalUrl = url;
    }
}
