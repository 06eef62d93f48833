/*
 * Collects the choices for a publish request and turns them into either a query string or a map of
 * parameters. The entry ids and publish state come with lists of channels and categories to select
 * or remove. All fields start null and are set through setters before serializing. toUrlParams
 * joins the non-null lists as repeated array-style parameters, and getMapParams puts the lists
 * into a map as they are.
 */
package com.evvania.ikea.kmssdk.Models.Publish;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KMSPublishRequestObject {

    /**
     * Allowed values for publishStatus, sent as the state parameter.
     */
    public static final String PUBLISH_STATUS_PUBLISHED = "published";
    public static final String PUBLISH_STATUS_UNLISTED = "unlisted";
    public static final String PUBLISH_STATUS_PRIVATE = "private";

    private String publishStatus = null;
    private List<String> entryIdsToPublish = null;
    private List<String> selectedChannelIds = null;
    private List<String> selectedCategoryIds = null;
    private List<String> removeChannelsIds = null;
    private List<String> removeCategoryIds = null;


    public KMSPublishRequestObject() {
    }

    public String getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(String publishStatus) {
        this.publishStatus = publishStatus;
    }

    public List<String> getEntryIdsToPublish() {
        return entryIdsToPublish;
    }

    public void setEntryIdsToPublish(List<String> entryIdsToPublish) {
        this.entryIdsToPublish = entryIdsToPublish;
    }

    public List<String> getSelectedChannelIds() {
        return selectedChannelIds;
    }

    public void setSelectedChannelIds(List<String> selectedChannelIds) {
        this.selectedChannelIds = selectedChannelIds;
    }

    public List<String> getSelectedCategoryIds() {
        return selectedCategoryIds;
    }

    public void setSelectedCategoryIds(List<String> selectedCategoryIds) {
        this.selectedCategoryIds = selectedCategoryIds;
    }

    public List<String> getRemoveChannelsIds() {
        return removeChannelsIds;
    }

    public void setRemoveChannelsIds(List<String> removeChannelsIds) {
        this.removeChannelsIds = removeChannelsIds;
    }

    public List<String> getRemoveCategoryIds() {
        return removeCategoryIds;
    }

    public void setRemoveCategoryIds(List<String> removeCategoryIds) {
        this.removeCategoryIds = removeCategoryIds;
    }

    /**
     * Example: entries [a, b], channels [c] and status published give
     * "?entryIds[]=a&entryIds[]=b&selectChannels[]=c&state=published".
     */
    public String toUrlParams(){
        StringBuilder stringBuilder = new StringBuilder();
        // Unlike the other lists, this one is iterated without a null check, so it must be set
        // before the call.
        for (String entryId : entryIdsToPublish) {
            addAmp(stringBuilder);
            // Ids are appended exactly as given.
            stringBuilder.append("entryIds[]="+entryId);
        }
        if(selectedChannelIds!=null) {
            for (String channelId : selectedChannelIds) {
                addAmp(stringBuilder);
                stringBuilder.append("selectChannels[]=" + channelId);
            }
        }
        if(selectedCategoryIds!=null) {
            for (String categoryId : selectedCategoryIds) {
                addAmp(stringBuilder);
                stringBuilder.append("selectCategories[]=" + categoryId);
            }
        }
        if(removeChannelsIds!=null) {
            for (String channelId : removeChannelsIds) {
                addAmp(stringBuilder);
                stringBuilder.append("removeChannels[]=" + channelId);
            }
        }
        if(removeCategoryIds!=null) {
            for (String categoryId : removeCategoryIds) {
                addAmp(stringBuilder);
                stringBuilder.append("removeCategories[]=" + categoryId);
            }
        }
        // Always appended with a leading ampersand. A null status becomes the text "null".
        stringBuilder.append("&state="+ publishStatus);

        // The question mark is added last, so addAmp's length check sees only the parameters.
        stringBuilder.insert(0, "?");

        return stringBuilder.toString();
    }

    /**
     * Puts a separator only between parameters, never before the first one.
     */
    private void addAmp(StringBuilder stringBuilder){
        if(stringBuilder.length()>0)
            stringBuilder.append("&");
    }

    /**
     * Null lists are stored as null values. The two removal keys differ from the names used in
     * toUrlParams, and the state is not included.
     */
    public Map getMapParams(){
        Map params= new HashMap<>();
        params.put("entryIds",entryIdsToPublish);
        params.put("selectChannels",selectedChannelIds);
        params.put("selectCategories",selectedCategoryIds);
        params.put("removeChannelsIds",removeChannelsIds);
        params.put("removeCategoryIds",removeCategoryIds);
        return params;
    }
}
