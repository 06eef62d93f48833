/*
 * Fetches tags matching a keyword from the KMS tags endpoint on the calling thread, through the
 * base class's executeUrlSync, and wraps the JSON reply in a KMSTagList.
 */
package com.evvania.ikea.kmssdk.Controllers;

import android.content.Context;
import android.net.Uri;

import com.evvania.ikea.kmssdk.Models.ListResponse.KMSTagList;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class KMSSearchController extends KMSBaseController {

    private final String PATH_KMSAPI_TAGS = "/kmsapi/search/tags";

    public KMSSearchController(Context context, String apiUrl, String apiToken) {
        super(context, apiUrl, apiToken);
    }

    /**
     * Description: Get a list of tags filtered by keyword. Runs synchronously.
     *
     */
    public KMSTagList getTags(String keyword) {
        // The keyword is percent-encoded, for example "red car" becomes "red%20car".
        String url = mKmsInstanceURL + PATH_KMSAPI_TAGS + "?keyword=" + Uri.encode(keyword);
        int httpMethod = 0;

        JSONObject response = executeUrlSync(url, httpMethod);
        KMSTagList kmsTagList = new KMSTagList();
        // A null response still returns an uninitialised KMSTagList rather than null.
        if (response != null) {
            kmsTagList.initWithJson(response);
        }
        return kmsTagList;
    }

}
