/*
 * Holds what the signed-in user may do, read from one JSON response by initWithJson. That call
 * fills every field, using the org.json defaults when a key is missing: false for flags and an
 * empty string for text. The getters then only return stored values, except the comment
 * permission, which also needs the user to be logged in. Share options are kept as a map of names
 * to integers.
 */
package com.evvania.ikea.kmssdk.Models;

import java.util.Map;

import org.json.JSONObject;

public class KMSUserAccess extends KMSBaseModel {

    // Communities
    public static final String JSON_IS_USER_ALLOWED_TO_POST_COMMENTS = "postCommentsAllowed";

    // Share
    public static final String JSON_USER_SHARE_OPTIONS = "userShareOptions";
    public static final String EMAIL = "email";
    public static final String CLIPBOARD = "clipboard";

    private static final String JSON_CHANNELS_ALLOWED = "channelsAllowed";
    private static final String JSON_UPLOAD_ALLOWED = "uploadAllowed";
    private static final String JSON_USER_LOGGED_IN = "userLoggedIn";
    private static final String JSON_USER_ROLE = "userRole";
    private static final String JSON_USER_ID = "userId";
    private static final String JSON_USER_DISPLAY_NAME = "userDisplayName";

    /**
     * Filled from the share options object through the base class helper, so its contents depend
     * on that helper.
     */
    private Map<String,Integer> share;
    private boolean isChannelsAllowed;
    private boolean isUploadAllowed;
    private boolean isUserLoggedIn;
    private String userRole;
    private String userId;
    private String userDisplayName;
    /**
     * Raw server flag; read it through isUserAllowedToPostComments, which also checks login state.
     */
    private boolean isUserAllowedToPostComments;

    public boolean isUserLoggedIn() {
        return isUserLoggedIn;
    }

    public boolean isChannelsAllowed() {
        return isChannelsAllowed;
    }

    public boolean isUploadAllowed() {
        return isUploadAllowed;
    }

    public String getUserRole() {
        return userRole;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    @Override
    public void initWithJson(JSONObject jsonObject) {
        isUserLoggedIn = jsonObject.optBoolean(JSON_USER_LOGGED_IN);
        isUploadAllowed = jsonObject.optBoolean(JSON_UPLOAD_ALLOWED);
        isChannelsAllowed = jsonObject.optBoolean(JSON_CHANNELS_ALLOWED);
        userId = jsonObject.optString(JSON_USER_ID);
        userDisplayName = jsonObject.optString(JSON_USER_DISPLAY_NAME);
        userRole = jsonObject.optString(JSON_USER_ROLE);
        isUserAllowedToPostComments = jsonObject.optBoolean(JSON_IS_USER_ALLOWED_TO_POST_COMMENTS);
        // Takes the nested share options object, or null when the key is absent or is not an
        // object, and passes it to the base class helper.
        share = integerJsonToMap(jsonObject.optJSONObject(JSON_USER_SHARE_OPTIONS));
    }

    @Override
    public String toString() {
        // Leaves out the share map and the comment flag, so they will not show up in log output.
        return "KMSUserAccess{" +
                "isUserLoggedIn=" + isUserLoggedIn +
                ", isChannelsAllowed=" + isChannelsAllowed +
                ", isUploadAllowed=" + isUploadAllowed +
                ", userRole='" + userRole + '\'' +
                ", userId='" + userId + '\'' +
                ", userDisplayName='" + userDisplayName + '\'' +
                '}';
    }

    public Map<String, Integer> getShare() {
        return share;
    }

    public boolean isUserAllowedToPostComments() {

        // The server flag alone is not enough: the result is true only when both the flag and
        // isUserLoggedIn are true, so a logged-out user always gets false.
        return isUserAllowedToPostComments && isUserLoggedIn();

    }


}
