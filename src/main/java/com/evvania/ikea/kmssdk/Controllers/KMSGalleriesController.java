/*
 * Fetches media galleries from KMS. Each method appends to the inherited mKmsInstanceURL the
 * /kmsapi/galleries/ path plus a gallery id, builder parameters or the root-galleries segment,
 * then sends a GET through the inherited executeUrl. The JSON reply is parsed into a KMSGallery or
 * KMSGalleriesList for the caller's listener. A failed single-gallery lookup passes on the value
 * from the inherited getStatusCode; list failures pass nothing.
 */
package com.evvania.ikea.kmssdk.Controllers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.evvania.ikea.kmssdk.Models.KMSGallery;
import com.evvania.ikea.kmssdk.Models.KMSUrlParamsBuilder;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSGalleriesList;

import org.json.JSONObject;

public class KMSGalleriesController extends KMSBaseController{
    /**
     * The trailing slash lets a gallery id or rootgalleries/ follow directly.
     */
    private static final String PATH_KMSAPI_GALLERIES = "/kmsapi/galleries/";
    private static final String PATH_KMSAPI_ROOT_GALLERIES = "rootgalleries/";

    private String mPath;

    public KMSGalleriesController(Context context, String baseUrl, String ks) {
        super(context, baseUrl, ks);
        mPath = PATH_KMSAPI_GALLERIES;
    }

    /**
     * Builds instance + "/kmsapi/galleries/" + galleryId + the builder's parameter string. The
     * listener must be non-null, since neither callback checks it.
     */
    public void getGallery(String galleryId, KMSUrlParamsBuilder urlParamsBuilder, final OnGetGalleryListener listener){
        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL)
                .append(mPath)
                .append(galleryId)
                .append(urlParamsBuilder.getUrlParams());

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                KMSGallery kmsGallery = new KMSGallery();
                kmsGallery.initWithJson(response);
                listener.onGetGalleryCompleted(kmsGallery);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                // The value from getStatusCode is handed to the listener as its errorId.
                listener.onGetGalleryFailed(getStatusCode(error));
            }
        });
    }

    /**
     * With no gallery id, the builder's parameters follow /kmsapi/galleries/ directly.
     */
    public void getGalleriesList(KMSUrlParamsBuilder urlParamsBuilder, final OnGetGalleryListListener listener){
        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL)
                .append(mPath)
                .append(urlParamsBuilder.getUrlParams());

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                KMSGalleriesList kmsGalleriesList = new KMSGalleriesList();
                kmsGalleriesList.initWithJson(response);
                listener.onGetGalleryListCompleted(kmsGalleriesList);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                listener.onGetGalleryListFailed();
            }
        });
    }

    /**
     * Requests .../kmsapi/galleries/rootgalleries/ with no query parameters and reuses the list
     * listener and model.
     */
    public void getRootGalleries(final OnGetGalleryListListener listener){
        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL)
                .append(mPath)
                .append(PATH_KMSAPI_ROOT_GALLERIES);

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                KMSGalleriesList kmsGalleriesList = new KMSGalleriesList();
                kmsGalleriesList.initWithJson(response);
                listener.onGetGalleryListCompleted(kmsGalleriesList);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                listener.onGetGalleryListFailed();
            }
        });
    }

    public interface OnGetGalleryListener{
        void onGetGalleryCompleted(KMSGallery kmsGallery);
        /**
         * errorId is whatever getStatusCode returned for the failed request.
         */
        void onGetGalleryFailed(int errorId);
    }

    /**
     * Shared by getGalleriesList and getRootGalleries; a failure reports no details.
     */
    public interface OnGetGalleryListListener{
        void onGetGalleryListCompleted(KMSGalleriesList kmsGalleriesList);
        void onGetGalleryListFailed();
    }
}
