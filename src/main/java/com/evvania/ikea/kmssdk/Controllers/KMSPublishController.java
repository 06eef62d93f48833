/*
 * Lists the categories an entry can be published to and publishes it, both through the base
 * class's executeUrl against the KMS publish endpoints. Category replies become KMSPublishLists
 * and publish replies become KMSPublishResult. A publish counts as a success only when the result
 * reports success and holds at least one result object. One publish overload reports through
 * OnPublishListener, the other through a broadcast with the BROADCAST_PUBLISH_COMPLETED action and
 * boolean extras.
 */
package com.evvania.ikea.kmssdk.Controllers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.Publish.KMSPublishLists;
import com.evvania.ikea.kmssdk.Models.Publish.KMSPublishRequestObject;
import com.evvania.ikea.kmssdk.Models.Publish.KMSPublishResult;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class KMSPublishController extends KMSBaseController {

    private static final String PATH_KMSAPI_PUBLISH_CATEGORIES = "/kmsapi/publish";
    private static final String PATH_KMSAPI_PUBLISH_ACTION = "/kmsapi/publish/publish";
    /**
     * Action and extra keys that receivers must use to read what the broadcasting publish overload
     * sends.
     */
    public static final String BROADCAST_PUBLISH_COMPLETED = "BroadcastPublishCompleted";
    public static final String EXTRA_PUBLISH_SUCCESS = "PublishSuccess";
    public static final String EXTRA_PUBLISH_HAS_MODERATED = "PublishHasModerated";
    public static final String EXTRA_PUBLISH_HAS_NON_MODERATED = "PublishHasNonModerated";

    public KMSPublishController(Context context, String serverURL, String sessionToken) {
        super(context, serverURL, sessionToken);
    }

    /**
     * Description: Get a list of publish categories.
     *
     */
    public void getPublishCategories(String entryId, String entryCategories, final OnGetPublishCategoriesListener listener) {
        KMSFilter filter = new KMSFilter();
        filter.setEntryId(entryId);
        // A null or empty category string adds no keyword to the filter.
        if (!TextUtils.isEmpty(entryCategories)) {
            filter.setKeyword(entryCategories);
        }

        String url = mKmsInstanceURL + PATH_KMSAPI_PUBLISH_CATEGORIES + filter.getUrlParams();
        // 0 matches Volley's Request.Method.GET.
        int httpMethod = 0;
        executeUrl(url, httpMethod, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                KMSPublishLists publishLists = new KMSPublishLists();
                publishLists.initWithJson(response);
                listener.onGetPublishCategoriesCompleted(publishLists);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                listener.onGetPublishCategoriesFailed();
            }
        });
    }


    /**
     * Description: Publish the resource in selected channels/categories.
     *
     */
    public void publish(KMSPublishRequestObject publishObject, final OnPublishListener listener) {
        // Publish parameters travel in the query string even though method 1 is Volley's POST; no
        // body is given to executeUrl.
        String url = mKmsInstanceURL + PATH_KMSAPI_PUBLISH_ACTION + publishObject.toUrlParams();
        int httpMethod = 1;
        executeUrl(url, httpMethod, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                KMSPublishResult publishResult = new KMSPublishResult();
                publishResult.initWithJson(response);
                // Both conditions must hold, so a reply with isSuccess true but zero result
                // objects still goes to onPublishFailed.
                if (!publishResult.getResultObjects().isEmpty() && publishResult.isSuccess()) {
                    listener.onPublishCompleted(publishResult);
                } else {
                    listener.onPublishFailed();
                }
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                listener.onPublishFailed();
            }
        });
    }

    /**
     * Description: Publish the resource in selected channels/categories and sends a Broadcast Intent when operation completed.
     *              Broadcast intent with PublishSuccess true if all succeeded.
     */

    public void publish(final Context context, KMSPublishRequestObject publishObject, final boolean hasModeratedLanguage, final boolean hasNonModeratedLanguage) {
        String url = mKmsInstanceURL + PATH_KMSAPI_PUBLISH_ACTION + publishObject.toUrlParams();
        int httpMethod = 1;
        executeUrl(url, httpMethod, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                KMSPublishResult publishResult = new KMSPublishResult();
                publishResult.initWithJson(response);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PUBLISH_COMPLETED);
                // The moderation flags come from the arguments, not from the server reply.
                broadcastIntent.putExtra(EXTRA_PUBLISH_HAS_MODERATED, hasModeratedLanguage);
                broadcastIntent.putExtra(EXTRA_PUBLISH_HAS_NON_MODERATED, hasNonModeratedLanguage);
                // Same success rule as the listener overload.
                if (!publishResult.getResultObjects().isEmpty() && publishResult.isSuccess()) {
                    broadcastIntent.putExtra(EXTRA_PUBLISH_SUCCESS, true);
                } else {
                    broadcastIntent.putExtra(EXTRA_PUBLISH_SUCCESS, false);
                }
                context.getApplicationContext().sendBroadcast(broadcastIntent);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                // The failure broadcast carries only the success flag, so receivers reading the
                // two moderation extras get their defaults.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PUBLISH_COMPLETED);
                broadcastIntent.putExtra(EXTRA_PUBLISH_SUCCESS, false);
                context.getApplicationContext().sendBroadcast(broadcastIntent);
            }
        });
    }

    /************ Listeners  ***********/

    public interface OnPublishListener {
        void onPublishCompleted(KMSPublishResult publishResult);

        void onPublishFailed();
    }

    public interface OnGetPublishCategoriesListener {
        void onGetPublishCategoriesCompleted(KMSPublishLists publishLists);

        void onGetPublishCategoriesFailed();
    }
}
