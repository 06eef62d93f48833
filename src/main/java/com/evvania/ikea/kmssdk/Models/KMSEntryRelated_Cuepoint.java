/*
 * Parses one cue point record from a JSON object into private fields that are exposed only through
 * getters. initWithJson is the only method that writes the fields. Each string field is read with
 * optString, so a missing key gives an empty string, not null. The start and end times are built
 * as Date objects from long values.
 */
package com.evvania.ikea.kmssdk.Models;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class KMSEntryRelated_Cuepoint extends KMSEntryRelated {

    public static final String JSON_ID = "id";
    public static final String JSON_TITLE = "title";
    public static final String JSON_TYPE = "type";
    public static final String JSON_SUB_TYPE = "subType";
    public static final String JSON_SLIDE_ASSET_ID = "slideAssetId";
    public static final String JSON_DOWNLOAD_URL = "downloadUrl";
    public static final String JSON_TEXT = "text";
    public static final String JSON_START_TIME = "startTime";
    public static final String JSON_END_TIME = "endTime";

    private String cuepointId;
    private String title;
    private String type;
    private String subType;
    private String slideAssetId;
    private String downloadUrl;
    private String text;
    private ArrayList<String> tags;
    private Date startTime;
    private Date endTime;

    public String getCuepointId() {
        return cuepointId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public String getText() {
        return text;
    }

    public String getSlideAssetId() {
        return slideAssetId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    @Override
    public void initWithJson(JSONObject jsonObject) {
        cuepointId = jsonObject.optString(JSON_ID);
        title = jsonObject.optString(JSON_TITLE);
        type = jsonObject.optString(JSON_TYPE);
        subType = jsonObject.optString(JSON_SUB_TYPE);
        slideAssetId = jsonObject.optString(JSON_SLIDE_ASSET_ID);
        downloadUrl = jsonObject.optString(JSON_DOWNLOAD_URL);
        text = jsonObject.optString(JSON_TEXT);
        // optLong returns 0 when the key is missing or not numeric, so an absent startTime becomes
        // new Date(0), the epoch, rather than null. The Date constructor treats the number as
        // milliseconds since the epoch.
        startTime = new Date(jsonObject.optLong(JSON_START_TIME));
        endTime = new Date(jsonObject.optLong(JSON_END_TIME));

    }
}
