package com.evvania.ikea.kmssdk.Models;

import org.json.JSONObject;

/**
 * The download url of an entry, as answered by /kmsapi/downloads/
 */
public class KMSDownload extends KMSBaseModel {

    /**
     * optString returns "" when the key is missing, so after initWithJson the url is never null.
     */
    private static final String JSON_DOWNLOAD_URL = "downloadUrl";

    private String mDownloadUrl;

    @Override
    public void initWithJson(JSONObject jsonObject) {
        mDownloadUrl = jsonObject.optString(JSON_DOWNLOAD_URL);
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }
}
