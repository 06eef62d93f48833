package com.evvania.ikea.kmssdk.Controllers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.evvania.ikea.kmssdk.Models.KMSDownload;

import org.json.JSONObject;

/**
 * Controller for managing calls regarding KMS Downloads
 */

public class KMSDownloadsController extends KMSBaseController {

    private static final String DOWNLOADS_CONTROLLER_TAG = "DOWNLOADS";

    private final String PATH_KMSAPI_DOWNLOADS = "/kmsapi/downloads/";

    public KMSDownloadsController(Context context, String kmsInstanceUrl, String kmsOriginalUrl) {
        super(context, kmsInstanceUrl, kmsOriginalUrl);

    }


    /**
     * Interface that defines what methods the activities/fragments should implement in order to get the response from
     * get Download call
     */
    public interface OnGetDownloadListener {

        /**
         * Method to implement in order to get the response from get Download call
         *
         * @param download KMSDownload object
         */
        void onGetDownloadCompleted(KMSDownload download);

        void onGetDownloadFailed();
    }


    /**
     * downloadURL is appended unencoded as the path after /kmsapi/downloads/. An empty response
     * body reaches initWithJson as null.
     */
    public void getDownload(final String downloadURL, final OnGetDownloadListener listener) {

        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL).append(PATH_KMSAPI_DOWNLOADS).append(downloadURL);

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {

            @Override
            public void onHttpRequestCompleted(JSONObject jsonResponse) {

                KMSDownload download = new KMSDownload();

                download.initWithJson(jsonResponse);

                listener.onGetDownloadCompleted(download);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                listener.onGetDownloadFailed();
            }
        });
    }

}
