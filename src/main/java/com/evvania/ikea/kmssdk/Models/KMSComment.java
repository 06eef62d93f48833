/*
 * Builds a comment, together with its nested replies, from a JSON object and exposes its fields
 * through getters and a few setters. initWithJson reads each scalar field and then passes the
 * replies array to parseReplies. parseReplies creates and initialises one KMSComment per element,
 * so a whole reply tree is built by recursion in a single call. Fields keep Java defaults until
 * initWithJson runs, except replies, which starts as an empty list.
 */
package com.evvania.ikea.kmssdk.Models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KMSComment extends KMSBaseModel {

    private static final String JSON_ID = "id";
    private static final String JSON_PARENT_ID = "parentId";
    private static final String JSON_ENTRY_ID = "entryId";
    private static final String JSON_TEXT = "text";
    private static final String JSON_DISPLAY_NAME = "displayName";
    private static final String JSON_USER_ID = "userId";
    private static final String JSON_CHILDREN_COUNT = "childrenCount";
    private static final String JSON_CREATED_AT = "createdAt";
    private static final String JSON_UPDATED_AT = "updatedAt";
    private static final String JSON_REPLIES = "replies";
    public static final String JSON_CREATED_AT_FORMATTED = "createdAtFormatted";
    private static final String JSON_IS_ALLOWED_TO_DELETE = "isAllowedToDelete";
    private String commentId;
    private String parentId;
    private String entryId;
    private String text;
    private String displayName;
    private String userId;
    private int childrenCount;
    private Date createdAt;
    private Date updatedAt;
    /**
     * Starts empty so getReplies is non-null even before initWithJson. initWithJson replaces it
     * with a fresh list from parseReplies, which also never returns null.
     */
    private List<KMSComment> replies = new ArrayList<KMSComment>();
    private boolean isAllowedToDelete;
    private String createdAtFormatted;

    @Override
    public void initWithJson(JSONObject json) {
        // optString returns an empty string, not null, for a missing key, so each of these text
        // fields is "" when absent.
        commentId = json.optString(JSON_ID);
        parentId = json.optString(JSON_PARENT_ID);
        entryId = json.optString(JSON_ENTRY_ID);
        text = json.optString(JSON_TEXT);
        displayName = json.optString(JSON_DISPLAY_NAME);
        userId = json.optString(JSON_USER_ID);
        // Read as sent and not derived from replies, so it can differ from getReplies().size(); a
        // missing key gives 0.
        childrenCount = json.optInt(JSON_CHILDREN_COUNT);
        // Timestamps are epoch milliseconds; a missing value gives 0, so the Date is the epoch
        // itself rather than null.
        createdAt = new Date(json.optLong(JSON_CREATED_AT));
        updatedAt = new Date(json.optLong(JSON_UPDATED_AT));
        JSONArray jarr = json.optJSONArray(JSON_REPLIES);
        replies = parseReplies(jarr);
        isAllowedToDelete = json.optBoolean(JSON_IS_ALLOWED_TO_DELETE);
        // Taken as ready-made text from the JSON, not computed from createdAt.
        createdAtFormatted = json.optString(JSON_CREATED_AT_FORMATTED);
    }

    /**
     * Turns each element into a KMSComment through initWithJson, which in turn parses that reply's
     * own replies, so nesting depth is limited only by the JSON. A null array gives an empty list.
     * An element whose get fails with JSONException is logged and skipped while later elements are
     * still added, so three elements with a failing second one yield a two-item list.
     */
    private List<KMSComment> parseReplies(JSONArray jsonArray) {
        List<KMSComment> commentList = new ArrayList<KMSComment>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    KMSComment comment = new KMSComment();
                    comment.initWithJson(obj);
                    commentList.add(comment);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return commentList;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getText() {
        return text;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUserId() {
        return userId;
    }

    public int getChildrenCount() {
        return childrenCount;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Returns the stored list itself, so changes made by a caller alter this comment's replies.
     */
    public List<KMSComment> getReplies() {
        return replies;
    }

    public boolean isAllowedToDelete() {
        return isAllowedToDelete;
    }

    public void setAllowedToDelete(boolean isAllowedToDelete) {
        this.isAllowedToDelete = isAllowedToDelete;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCreatedAtFormatted() {
        return createdAtFormatted;
    }

    public void setCreatedAtFormatted(String createdAtFormatted) {
        this.createdAtFormatted = createdAtFormatted;
    }

}
