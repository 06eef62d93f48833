/*
 * Stores one user's viewing-history record for a media entry, parsed from a JSON object.
 * initWithJson reads six keys with org.json opt defaults, 0 for numbers and an empty string for
 * text, and the getters return the stored values. The public constants are status strings that can
 * be compared with getExtendedStatus.
 */
package com.evvania.ikea.kmssdk.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class KMSUserEntry extends KMSBaseModel implements Serializable {

    /**
     * Possible values of the extended status field, in a dotted namespace form.
     */
    public static final String PLAYBACK_STARTED = "viewHistory.PLAYBACK_STARTED";
    public static final String PLAYBACK_COMPLETE = "viewHistory.PLAYBACK_COMPLETE";
    public static final String PLAYBACK_VIEWED = "viewHistory.VIEWED";


    private static final String JSON_LAST_TIME_REACHED = "lastTimeReached";
    private static final String JSON_PLAYBACK_CONTEXT = "playbackContext";
    private static final String JSON_EXTENDED_STATUS = "extendedStatus";
    private static final String JSON_ENTRY_ID = "entryId";
    private static final String JSON_ID = "id";
    private static final String JSON_USER_ID = "userId";


    private String mUserId;
    private int mId;
    private String mEntryId;
    private String mExtendedStatus;
    private String mPlaybackContext;
    /**
     * Taken with optInt, so a missing or non-numeric value becomes 0 rather than throwing.
     */
    private int mLastTimeReached;

    @Override
    public void initWithJson(JSONObject jsonObject) {
        mLastTimeReached = jsonObject.optInt(JSON_LAST_TIME_REACHED);
        mPlaybackContext = jsonObject.optString(JSON_PLAYBACK_CONTEXT);
        mExtendedStatus = jsonObject.optString(JSON_EXTENDED_STATUS);
        mEntryId = jsonObject.optString(JSON_ENTRY_ID);
        mUserId = jsonObject.optString(JSON_USER_ID);
        mId = jsonObject.optInt(JSON_ID);

    }

    public String getPlaybackContext() {
        return mPlaybackContext;
    }

    public String getExtendedStatus() {
        return mExtendedStatus;
    }

    public int getLastTimeReached() {
        return mLastTimeReached;
    }

    public int getId() {
        return mId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getEntryId() {
        return mEntryId;
    }
}
