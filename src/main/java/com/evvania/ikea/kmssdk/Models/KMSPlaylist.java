/*
 * Parses a playlist record from JSON: name, id, type, url, a nested entries list, tags, a
 * description, a details-view flag, a CSV list of entries and a last-updated number. The entries
 * list starts as an empty list object and is replaced only when the parsed list has at least one
 * object. fromChannel is never read from JSON and is set only through its setter.
 */
package com.evvania.ikea.kmssdk.Models;

import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;

import java.util.List;

import org.json.JSONObject;

public class KMSPlaylist extends KMSBaseModel {

    public static final String JSON_NAME = "name";
    public static final String JSON_URL = "url";
    public static final String JSON_ID = "id";
    public static final String JSON_TYPE = "type";
    public static final String JSON_ENTRIES = "entries";
    public static final String JSON_TAGS = "tags";
    public static final String JSON_DESCRIPTION = "description";
    public static final String JSON_DETAILS_VIEW = "detailsView";
    public static final String JSON_ENTRIES_CSV_LIST = "entriesCsvList";
    public static final String JSON_LAST_UPDATED = "lastUpdated";

    private String name;
    private String playlistId;
    private String type;
    private String url;
    /**
     * Created up front, so getEntries returns a non-null list unless setEntries is given null.
     */
    private KMSEntriesList entries = new KMSEntriesList();

    private List<String> tags;
    private String description;
    private boolean detailsView;
    private String entriesCsvList;
    private int lastUpdated;

    private KMSChannel fromChannel;

    @Override
    public void initWithJson(JSONObject jsonObject) {

        name = jsonObject.optString(JSON_NAME);
        url = jsonObject.optString(JSON_URL);
        playlistId = jsonObject.optString(JSON_ID);
        type = jsonObject.optString(JSON_TYPE);
        JSONObject jsonEntries = jsonObject.optJSONObject(JSON_ENTRIES);
        if (jsonEntries != null) {
            // Parses into a separate list first, so an "entries" object with no items leaves the
            // current list in place. For example, a re-parse with an empty entries block keeps the
            // entries from an earlier parse.
            KMSEntriesList entries = new KMSEntriesList();
            entries.initWithJson(jsonEntries);
            if(entries.getObjects()!=null && entries.getObjects().size()>0) {
                this.entries = entries;
            }
        }

        // A missing "tags" key passes "" to the inherited parseCSV2List helper.
        tags = parseCSV2List(jsonObject.optString(JSON_TAGS));
        description= jsonObject.optString(JSON_DESCRIPTION);
        // Only the string "1" counts as true, and optString also turns a numeric 1 into "1".
        // Values such as "true" or "0", or a missing key, all give false.
        detailsView =(jsonObject.optString(JSON_DETAILS_VIEW)).equals("1")?true:false;
        entriesCsvList= jsonObject.optString(JSON_ENTRIES_CSV_LIST);
        // optInt returns 0 when the key is missing or the value is not numeric.
        lastUpdated= jsonObject.optInt(JSON_LAST_UPDATED);

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public KMSEntriesList getEntries() {
        return entries;
    }
    public List<String> getTags() {
        return tags;
    }

    public String getDescription() {
        return description;
    }

    public boolean getIsDetailsView() {
        return detailsView;
    }

    public String getEntriesCsvList() {
        return entriesCsvList;
    }
    public int getLastUpdated() {
        return lastUpdated;
    }

    @Override
    public String toString() {
        // Lists only the name, id, type, url and entries; tags, description and the other parsed
        // fields are left out.
        return "KMSPlaylist{" +
                "name='" + name + '\'' +
                ", playlistId='" + playlistId + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", entries=" + entries +
                '}';
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public void setEntries(KMSEntriesList entries) {
        this.entries = entries;
    }

    public KMSChannel getFromChannel() {
        return fromChannel;
    }

    public void setFromChannel(KMSChannel fromChannel) {
        this.fromChannel = fromChannel;
    }
}
