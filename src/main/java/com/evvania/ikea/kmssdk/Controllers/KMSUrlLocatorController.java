package com.evvania.ikea.kmssdk.Controllers;

import android.content.Context;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Controller for calling KMS via secure url locator mechanism.
 */
@SuppressWarnings("ALL")
public class KMSUrlLocatorController extends KMSBaseController {

    private static final String TAG = "KMSSecureUrl";

    private static final String PATH_URL_LOCATOR_ENDPOINT = "/secureurllocator/index/get-secure-url?alias=";

    private static final String HTTPS = "https://";
    private static final String HTTP = "http://";

    private static final String PATH_URL_LOCATOR_INSTANCE_PROD = "https://urllocator.mediaspace.kaltura.com";

    private static final String PATH_URL_LOCATOR_INSTANCE_QA = "https://urllocator.qakmstest.dev.kaltura.com";

    public KMSUrlLocatorController(Context context, String serverURL, String sessionToken) {
        super(context, serverURL, sessionToken);
    }

    public void getSecuredUrl(final String originalUrl, final OnLocatorListener listener) {
        String domain = null;
        // Any URL containing qakmstest anywhere, not only in its host, goes to the QA locator; all
        // others go to production.
        if (originalUrl.contains("qakmstest")) {
            domain = PATH_URL_LOCATOR_INSTANCE_QA;
        } else  {
            domain = PATH_URL_LOCATOR_INSTANCE_PROD;
        }
        // The stripped URL is appended without encoding, so characters such as & or ? in it become
        // part of the locator's own query.
        String urlLocatorUrl = domain + PATH_URL_LOCATOR_ENDPOINT + removeSchemaFromUrl(originalUrl);
        // 0 matches Volley's Request.Method.GET.
        int httpMethod = 0;

        executeUrl(urlLocatorUrl, httpMethod, new OnHttpRequestListener() {

            @Override
            public void onHttpRequestCompleted(JSONObject response) {

                // optString returns an empty string when the key is missing, so the empty check
                // below covers both a missing key and an empty value.
                String secureURL = response.optString("secureURL");

                if (secureURL == null || secureURL.isEmpty()) {
                    listener.onUrlLocateFailed();
                    return;
                }

                secureURL = HTTPS + secureURL;

                // The original URL is passed back unchanged so the listener can pair it with its
                // secure form.
                listener.onUrlLocated(originalUrl, secureURL);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                listener.onUrlLocateFailed();
            }
        });
    }

    /**
     * Method for taking off the http:// or https:// from the given url.
     */
    private String removeSchemaFromUrl(String originalUrl) {
        if (originalUrl.contains(HTTPS)) {
            originalUrl = originalUrl.replace(HTTPS, "");
        }
        else if (originalUrl.contains(HTTP)) {
            originalUrl = originalUrl.replace(HTTP, "");
        }
        return originalUrl;
    }

    public interface OnLocatorListener {

        void onUrlLocated(String originalUrl, String secureUrl);

        void onUrlLocateFailed();

    }

}
