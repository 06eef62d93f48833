/*
 * Holds one publish target, either a category or a channel, parsed from JSON. Most fields come
 * from the server. Two flags, published-in-descendants and current-user-subscribed, are never read
 * from JSON and only change through setters. clone returns a copy made by serializing and
 * deserializing the object through Apache Commons Lang.
 */
package com.evvania.ikea.kmssdk.Models.Publish;

import com.evvania.ikea.kmssdk.Models.KMSBaseModel;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;
import org.json.JSONObject;

public class KMSPublishCategory extends KMSBaseModel implements Serializable {

    private String id;
    private String name;
    private String parentId;
    private String fullIds;
    private String fullName;
    private int membership;
    private boolean publishStatus;
    private boolean canPublishInCategory;
    private boolean moderation;
    /**
     * Not read in initWithJson, so it stays false until setPublishedInDescendants is called.
     */
    private boolean isPublishedInDescendants=false;
    /**
     * Also never set from JSON; it defaults to false until the setter is used.
     */
    private boolean isCurrentUserSubscribed;

    @Override
    public void initWithJson(JSONObject jsonObject) {
        // Text fields fall back to an empty string and membership to 0 when the key is missing.
        id = jsonObject.optString("id");
        name = jsonObject.optString("name");
        parentId = jsonObject.optString("parentId");
        fullIds = jsonObject.optString("fullIds");
        fullName = jsonObject.optString("fullName");
        membership = jsonObject.optInt("membership");
        // An explicit false default, which is the same as the one-argument optBoolean.
        publishStatus = jsonObject.optBoolean("publishStatus",false);
        canPublishInCategory = jsonObject.optBoolean("canPublishInCategory",false);
        moderation = jsonObject.optBoolean("moderation",false);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public String getFullIds() {
        return fullIds;
    }

    public String getFullName() {
        return fullName;
    }

    public int getMembership() {
        return membership;
    }

    public boolean isPublishStatus() {
        return publishStatus;
    }

    public boolean canPublishInCategory() {
        return canPublishInCategory;
    }

    public boolean isModeration() {
        return moderation;
    }

    public boolean isPublishedInDescendants() {
        return isPublishedInDescendants;
    }

    public void setPublishedInDescendants(boolean publishedInDescendants) {
        isPublishedInDescendants = publishedInDescendants;
    }

    /**
     * Lets callers change the publish flag locally after parsing, for example when a user toggles
     * a selection.
     */
    public void setPublishStatus(boolean publishStatus) {
        this.publishStatus = publishStatus;
    }

    public boolean isCurrentUserSubscribed() {
        return isCurrentUserSubscribed;
    }

    public void setCurrentUserSubscribed(boolean currentUserSubscribed) {
        isCurrentUserSubscribed = currentUserSubscribed;
    }

    @Override
    public Object clone(){
        return SerializationUtils.clone(this);
    }
}
