/*
 * Models one caption item from an entry's related caption assets: KMSEntry creates an instance for
 * each array element and calls initWithJson, after which the getters expose the id, text, language
 * and timing.
 */
package com.evvania.ikea.kmssdk.Models;

import java.util.Date;

import org.json.JSONObject;

public class KMSEntryRelated_Caption extends KMSEntryRelated {
    private static final String JSON_ID = "id";
    private static final String JSON_CONTENT = "content";
    private static final String JSON_LANGUAGE = "language";
    private static final String JSON_START_TIME = "startTime";
    private static final String JSON_END_TIME = "endTime";
    private String captionId;
    private String content;
    private String language;
    private Date startTime;
    private Date endTime;

    public String getCaptionId() {
        return captionId;
    }

    public String getContent() {
        return content;
    }

    public String getLanguage() {
        return language;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    /**
     * jsonObject must be non-null, since the first read on a null argument throws
     * NullPointerException.
     */
    @Override
    public void initWithJson(JSONObject jsonObject) {
        captionId = jsonObject.optString(JSON_ID);
        content = jsonObject.optString(JSON_CONTENT);
        language = jsonObject.optString(JSON_LANGUAGE);
        // optLong gives 0 for a missing time, so both Dates are never null and default to the
        // epoch; the values are taken as milliseconds.
        startTime = new Date(jsonObject.optLong(JSON_START_TIME));
        endTime = new Date(jsonObject.optLong(JSON_END_TIME));
    }
}
