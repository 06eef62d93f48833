/*
 * Collects query parameters for list and search requests in the inherited paramsMap, and the base
 * builder renders them as a URL query string. Setters store values under fixed keys: page numbers
 * are turned into text and the keyword is URL-encoded. Getters read the values back with a cast to
 * String. Two keys hold lists instead of strings. isCustomParamAppend intercepts those two keys
 * during getUrlParams and writes one "key[]=value" pair per element. A later setter call replaces
 * the earlier value stored under the same key.
 */
package com.evvania.ikea.kmssdk.Models;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KMSFilter extends KMSUrlParamsBuilder {


    /*
    Generic Params
     */
    public static final String PAGE_SIZE = "pageSize";
    public static final String PAGE = "page";

    /*
    Categories Params
     */
    public static final String SORT = "sort";
    public static final String STATUS = "status";
    public static final String TYPE = "type";

    /*
  metadata attachment Params
   */
    public static final String CAPTIONS = "captions";
    public static final String SLIDES = "slides";
    public static final String CHAPTERS = "chapters";
    public static final String METADATA = "metadata";
    public static final String COMMENTS = "comments";
    public static final String MEDIA_TYPE_PARAM = "mediatypeparam";

    /*
    Entries Params
     */
    public static final String KEYWORD = "keyword";
    public static final String TAG = "tag";
    public static final String ENTRY_ID = "entry_id";

    public static final String ENTRYID = "entryid";

    public static final String MEDIA_COLLABORATION = "mediaCollaboration";
    public static final String CATEGORY_NAME = "categoryname";
    public static final String CATEGORY_ID = "categoryid";
    public static final String INCLUDE_RELATED_OBJECTS = "includeRelatedObjects";
    /*
     INCLUDE FIELDS
    */
    public static final String INCLUDE_FIELDS_IS_RECURSIVE = "recursive";
    public static final String INCLUDE_FIELDS_ENTRIES = "entries";
    public static final String INCLUDE_FIELDS_SUB_CHANNELS = "subchannels";
    public static final String INCLUDE_FIELDS_SUB_GALLERIES = "subgalleries";
    /**
     * Private key for the list that setIncludeFields and addIncludeFields maintain; it is rendered
     * as includeFields[] pairs, not as a plain key=value.
     */
    private static final String INCLUDE_FIELDS = "includeFields";


    public String getPage() {
        // The cast assumes a String was stored under the key, and the result is null when the key
        // was never set. setPage(2) stores "2", so this returns "2".
        return (String) paramsMap.get(PAGE);
    }

    public String getPageSize() {
        return (String) paramsMap.get(PAGE_SIZE);
    }

    public String getSort() {
        return (String) paramsMap.get(SORT);
    }

    public String getStatus() {
        return (String) paramsMap.get(STATUS);
    }

    public String getType() {
        return (String) paramsMap.get(TYPE);
    }

    public String getKeyword() {
        return (String) paramsMap.get(KEYWORD);
    }

    public String getTag() {
        return (String) paramsMap.get(TAG);
    }

    public String getMediatypeparam() {
        return (String) paramsMap.get(MEDIA_TYPE_PARAM);
    }

    public String getMediaCollaboration() {
        return (String) paramsMap.get(MEDIA_COLLABORATION);
    }

    public String getCategoryname() {
        return (String) paramsMap.get(CATEGORY_NAME);
    }

    public String getCategoryid() {
        return (String) paramsMap.get(CATEGORY_ID);
    }

    /**
     * Returns the backing map itself, so any change made through it shows up in later getUrlParams
     * output.
     */
    public Map<String, Object> getParams() {
        return this.paramsMap;
    }

    public void setPage(int page) {
        // Stored as text so that getPage can cast it back to String.
        this.paramsMap.put(PAGE, String.valueOf(page));
    }

    public void setPageSize(int pageSize) {
        this.paramsMap.put(PAGE_SIZE, String.valueOf(pageSize));
    }

    public void setSort(String sort) {
        this.paramsMap.put(SORT, sort);
    }

    public void setStatus(String status) {
        this.paramsMap.put(STATUS, status);
    }

    public void setType(String type) {
        this.paramsMap.put(TYPE, type);
    }

    public void setKeyword(String keyword) {
        try {
            // Only the keyword is URL-encoded before it is stored, so getKeyword returns the
            // encoded form; for example, "red car" is stored as "red+car". If the encoding
            // exception is caught, the raw keyword is stored instead.
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        this.paramsMap.put(KEYWORD, keyword);
    }

    public void setTag(String tag) {
        this.paramsMap.put(TAG, tag);
    }

    public void setMediatypeparam(String mediatypeparam) {
        this.paramsMap.put(MEDIA_TYPE_PARAM, mediatypeparam);
    }

    public void setMediaCollaboration(String mediaCollaboration) {
        this.paramsMap.put(MEDIA_COLLABORATION, mediaCollaboration);
    }

    public void setCategoryname(String categoryname) {
        this.paramsMap.put(CATEGORY_NAME, categoryname);
    }

    public void setCategoryid(String categoryid) {
        this.paramsMap.put(CATEGORY_ID, categoryid);
    }

    public void setSearchIn(List<String> includeRelatedObjects) {
        // Stores the list object as given; isCustomParamAppend renders it as one
        // includeRelatedObjects[]=value pair per element.
        this.paramsMap.put(INCLUDE_RELATED_OBJECTS, includeRelatedObjects);
    }

    public void setEntry_id(String entry_id) {
        // Writes "entry_id", while setEntryId writes "entryid". These are separate map keys, so if
        // both setters are used, both go into the URL.
        paramsMap.put(ENTRY_ID, entry_id);
    }

    public List<String> getSearchIn() {
        Object includeRelatedObjects = this.paramsMap.get(INCLUDE_RELATED_OBJECTS);
        // Falls back to a new empty list when nothing, or a value that is not a List, is stored.
        // This lets isCustomParamAppend and other callers iterate without a null check.
        if (includeRelatedObjects instanceof List) {
            return (List<String>) includeRelatedObjects;
        }
        return new ArrayList<>();
    }
    
    public List<String> getIncludeFields() {
        Object includeFields = this.paramsMap.get(INCLUDE_FIELDS);
        if (includeFields instanceof List) {
            return (List<String>) includeFields;
        }
        return new ArrayList<>();
    }

    public void setIncludeFields(List<String> includeFields) {
        this.paramsMap.put(INCLUDE_FIELDS, includeFields);
    }

    public String getEntryId(){
        String entryId = (String) paramsMap.get(ENTRY_ID);
        // TextUtils.isEmpty treats null and "" alike, so an unset or empty entry_id falls through
        // to the entryid key. For example, after only setEntryId("x"), this method returns "x".
        if(TextUtils.isEmpty(entryId)){
            entryId = (String) paramsMap.get(ENTRYID);
        }
        return entryId;
    }

    public void setEntryId(String entryId){
        paramsMap.put(ENTRYID,entryId);
    }

    public void addIncludeFields(String fieldName) {
        // Reuses the stored list and appends to it, creating a list on the first call. Duplicates
        // are kept. For example, adding "entries" and then "subchannels" renders
        // "&includeFields[]=entries&includeFields[]=subchannels".
        ArrayList<String> includeList = (ArrayList<String>) paramsMap.get(INCLUDE_FIELDS);
        if (includeList == null) {
            includeList = new ArrayList<>();
        }
        includeList.add(fieldName);
        // Only changes the map when a new list was just created; otherwise it puts back the same
        // object.
        this.paramsMap.put(INCLUDE_FIELDS, includeList);
    }

    @Override
    protected boolean isCustomParamAppend(Map.Entry<String, Object> param) {

        // getUrlParams calls this once for each map entry. Returning true tells the base class
        // that this entry has already been written to urlparams.
        boolean isIncludeRelatedObjects =  param.getKey().equals(INCLUDE_RELATED_OBJECTS);
        boolean isIncludeFields =  param.getKey().equals(INCLUDE_FIELDS);


        /*
            Extra Params must be added within " [] ".
         */
        if (isIncludeRelatedObjects) {

            for (String includeRelatedObject : getSearchIn()) {
                // Elements are appended without URL encoding. For example, ["captions","slides"]
                // gives "&includeRelatedObjects[]=captions&includeRelatedObjects[]=slides". An
                // empty list adds nothing for this key.
                urlparams.append("&"+INCLUDE_RELATED_OBJECTS+"[]=" + includeRelatedObject);
            }
        }

        /*
      Extra Params must be added within " [] ".
       */
        if (isIncludeFields) {

            for (String includeField : getIncludeFields()) {
                urlparams.append("&"+INCLUDE_FIELDS+"[]=" + includeField);
            }
        }

        // Returns false for every other key, so the base builder writes those entries as plain
        // "&key=value".
        if (isIncludeFields || isIncludeRelatedObjects) return true;
        else return false;
    }

    public void isRecursiveGalleryGet(boolean isRecursive){
        // Stores a Boolean rather than a String. The base builder's string concatenation renders
        // it as "recursive=true" or "recursive=false".
        paramsMap.put(INCLUDE_FIELDS_IS_RECURSIVE, isRecursive);
    }

}
