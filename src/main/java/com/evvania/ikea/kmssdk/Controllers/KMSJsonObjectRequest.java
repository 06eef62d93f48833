/*
 * Volley string request that adds fixed Accept, Content-Type and User-Agent headers to each call.
 * It also adds the KMS session cookie when one exists and, if set, the URL given to
 * setOriginalUrl. It logs the server's kms-unique-id response header next to the request URL
 * before normal string parsing.
 */
package com.evvania.ikea.kmssdk.Controllers;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evvania.ikea.kmssdk.KMS;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public class KMSJsonObjectRequest extends StringRequest {
    private String originalUrl;
    /**
     * Set only by the four-argument constructor and read only by the debug log in
     * parseNetworkResponse.
     */
    private String mUrl;

    public KMSJsonObjectRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public KMSJsonObjectRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.mUrl = url;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<>();

        params.put("Content-Type", "application/x-www-form-urlencoded");
        params.put("Accept", "application/json");
        params.put("User-Agent", "KMSNativeAndroidApp");
        // The cookie is read from KMS each time headers are built, so a cookie changed after
        // construction is still used; null or empty adds no Cookie header.
        String cookeFromKms = KMS.getSessionCookie();
        if ((cookeFromKms != null) && (!cookeFromKms.equals(""))) {
            params.put("Cookie", cookeFromKms);
        }

        // Added only when setOriginalUrl was called with a non-empty value before Volley asks for
        // the headers.
        if(!TextUtils.isEmpty(originalUrl)) {
            params.put("X-Application-Used-Url", originalUrl);
        }


        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        if (response != null && response.headers != null) {
            String uniqueId = response.headers.get("kms-unique-id");
            if (!TextUtils.isEmpty(uniqueId)) {
                Log.d("parseNetworkResponse", "url = " + mUrl + " kms-unique-id = " + uniqueId);
            }
        }
        // Logging leaves the response untouched; parsing is done by StringRequest.
        return super.parseNetworkResponse(response);
    }

    public void setOriginalUrl(String url) {
        originalUrl = url;
    }
}
