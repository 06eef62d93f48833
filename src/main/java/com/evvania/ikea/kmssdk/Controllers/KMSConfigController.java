/*
 * Fetches the Android client configuration and the translated UI strings for one locale from a KMS
 * server, using the queued GET calls of the base controller. Each JSON result is loaded into a new
 * KMSConfig or KMSTranslationStrings through initWithJson and handed to the caller's listener.
 * Failures reach the listener only through its failed method, with no error details.
 */
package com.evvania.ikea.kmssdk.Controllers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSTranslationStrings;

import org.json.JSONObject;

/**
 * Controller for managing calls regarding KMS Config
 */

public class KMSConfigController extends KMSBaseController {

    private static final String PATH_KMSAPI_CONFIGS = "/kmsapi/configs/?client=android";
    /**
     * The locale is appended right after "locale=" without encoding; for locale fr the URL ends in
     * "/kmsapi/configs/translate?client=android&locale=fr".
     */
    private static final String PATH_KMSAPI_STRINGS_TRANSLATIONS = "/kmsapi/configs/translate?client=android&locale=";

    /**
     * Interface that defines what methods the activities/fragments should implement in order to get the response from
     * list configs call
     */
    public interface OnGetConfigListener {

        /**
         * Method to implement in order to get the response from list configs call
         *
         * @param objResponse KMSConfig object returned
         */
        void onGetConfigCompleted(KMSConfig objResponse);

        void onGetConfigFailed();
    }

    public interface OnGetTranslationListener {

        void onGetTranslationCompleted(KMSTranslationStrings objResponse);

        void onGetTranslationFailed();
    }

    public KMSConfigController(Context context, String kmsInstanceUrl, String kmsOriginalUrl) {
        super(context, kmsInstanceUrl, kmsOriginalUrl);
    }

    /**
     * No listener check is made here, unlike getStringsTranslation. jsonResponse may be null when
     * the server returns an empty body, and it is passed straight to initWithJson.
     */
    public void getConfig(final OnGetConfigListener listener) {

        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL).append(PATH_KMSAPI_CONFIGS);

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {

            @Override
            public void onHttpRequestCompleted(JSONObject jsonResponse) {

                KMSConfig response = new KMSConfig();
                response.initWithJson(jsonResponse);
                listener.onGetConfigCompleted(response);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                listener.onGetConfigFailed();
            }
        });
    }

    public void getStringsTranslation(String locale, final OnGetTranslationListener listener) {
        // A null listener returns at once without sending a request, since the result would have
        // nowhere to go.
        if (listener == null) {
            return;
        }

        // An empty or null locale fails synchronously on the caller's thread, before any network
        // call is made.
        if (TextUtils.isEmpty(locale)) {
            listener.onGetTranslationFailed();
            return;
        }

        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL).append(PATH_KMSAPI_STRINGS_TRANSLATIONS).append(locale);

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {

            @Override
            public void onHttpRequestCompleted(JSONObject jsonResponse) {

                KMSTranslationStrings response = new KMSTranslationStrings();
                response.initWithJson(jsonResponse);
                listener.onGetTranslationCompleted(response);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                // url is the local StringBuilder captured by the listener, so the log shows
                // exactly the address that failed.
                Log.d("getStringsTranslation", "onHttpRequestFailed, url=" + url.toString() + " error=" + error.toString());
                listener.onGetTranslationFailed();
            }
        });
    }

}
