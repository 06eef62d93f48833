/*
 * Models one media entry as a server JSON object describes it, and turns its editable parts back
 * into JSON for saving. initWithJson fills the parsed fields in one pass and hands nested parts to
 * private helpers: publish statuses, custom and shared-repository field values, related cue
 * points, metadata and captions, and comma-separated lists. Setters let callers change the name,
 * description, tags, dates and field values, and toJson writes the id and those editable values
 * back out. A few fields, such as download state and orientation, never come from JSON and hold
 * values set only by the caller.
 */
package com.evvania.ikea.kmssdk.Models;

import android.text.TextUtils;

import com.evvania.ikea.kmssdk.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class KMSEntry extends KMSBaseModel implements Serializable,
        Cloneable {

    /**
     * JSON key names read by initWithJson; a few of them are also written by toJson, and the
     * public ones can be used by other classes.
     */
    private static final String JSON_ID = "id";
    private static final String JSON_ENTRY_PLAYER_KS = "entryPlayerKs";
    public static final String JSON_REFERENCE_ID = "referenceId";
    private static final String JSON_MEDIA_TYPE = "mediaType";
    private static final String JSON_PLAYS = "plays";
    private static final String JSON_VIEWS = "views";
    private static final String JSON_DURATION = "duration";
    private static final String JSON_STATUS = "status";
    private static final String JSON_MODERATION_STATUS = "moderationStatus";
    private static final String JSON_MODERATION_COUNT = "moderationCount";
    private static final String JSON_TYPE = "type";
    private static final String JSON_LIKES = "likes";
    private static final String JSON_COMMENTS_COUNT = "commentsCount";
    private static final String JSON_LAST_PLAYED_AT = "lastPlayedAt";
    private static final String JSON_CREATED_AT = "createdAt";
    private static final String JSON_START_DATE = "startDate";
    private static final String JSON_END_DATE = "endDate";
    private static final String JSON_PRIVILEGES = "privileges";
    private static final String JSON_PUBLISH_STATUS = "publishStatus";
    private static final String JSON_ADDITIONAL_DATA = "additionalData";
    private static final String JSON_FLAVOR_PARAMS_IDS = "flavorParamsIds";
    private static final String JSON_TAGS = "tags";
    private static final String JSON_CAPABILITIES = "capabilities";
    private static final String JSON_NAME = "name";
    private static final String JSON_DESCRIPTION = "description";
    private static final String JSON_RELATED_OBJECTS = "relatedObjects";
    private static final String JSON_USER_ID = "userId";
    private static final String JSON_DISPLAY_NAME = "displayName";
    private static final String JSON_THUMBNAIL_URL = "thumbnailUrl";
    private static final String JSON_CREATED_AT_FORMATTED = "createdAtFormatted";
    private static final String JSON_CATEGORY_ID = "categoryId";
    private static final String JSON_OBJECT_TYPE = "objectType";
    private static final String JSON_IS_LIKED = "isLiked";
    private static final String JSON_IS_ENTRY_OWNER = "isEntryOwner";
    private static final String JSON_ERROR = "error";
    private static final String JSON_PENDING = "pending";
    private static final String JSON_CONVERTING = "converting";
    private static final String JSON_IS_COMMENTS_ENABLED = "isCommentsEnabled";
    private static final String JSON_IS_COMMENTS_CLOSED = "isCommentsClosed";
    public static final String JSON_ENTRY_SHARE_LINK = "entryShareLink";
    /**
     * Key inside the additional-data map from which parseAdditionalData reads the custom field
     * values; toJson writes those values back under its own all-lowercase key.
     */
    private static final String JSON_CUSTOM_DATA = "Customdata";
    public static final String JSON_SHARED_REPOSITORIES = "sharedRepositories";
    public static final String JSON_DISCLAIMER_FIELD = "disclaimerField";
    public static final String JSON_DVR_STATUS = "dvrStatus";
    public static final String JSON_WIDTH = "width";
    public static final String JSON_HEIGHT = "height";
    public static final String JSON_USER_ENTRY = "userEntry";

    /**
     * Publish-status names matched against an entry's publish-status list, ranked by
     * parsePublishStatus as published, then unlisted, then private; the two int constants below
     * are status codes rather than names.
     */
    public static final String STATUS_PUBLISHED = "published";
    public static final String STATUS_UNLISTED = "unlisted";
    public static final String STATUS_PRIVATE = "private";
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_CONVERTING = 1;

    /**
     * Numeric codes compared with the value stored in mediaType.
     */
    public static final int MEDIA_TYPE_VIDEO = 1;
    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int MEDIA_TYPE_AUDIO = 5;
    public static final int MEDIA_TYPE_LIVE_STREAM_FLASH = 201;
    public static final int MEDIA_TYPE_LIVE_STREAM_WINDOWS_MEDIA = 202;
    public static final int MEDIA_TYPE_LIVE_STREAM_REAL_MEDIA = 203;
    public static final int MEDIA_TYPE_LIVE_LIVE_STREAM_QUICKTIME = 204;

    /**
     * Numeric codes for the type field; initWithJson falls back to ENTRY_TYPE_EXTERNAL_MEDIA when
     * the type value is missing or is not a plain integer string.
     */
    public static final int ENTRY_TYPE_AUTOMATIC = -1;
    public static final int ENTRY_TYPE_MEDIA_CLIP = 1;
    public static final int ENTRY_TYPE_MIX = 2;
    public static final int ENTRY_TYPE_PLAYLIST = 5;
    public static final int ENTRY_TYPE_DATA = 6;
    public static final int ENTRY_TYPE_LIVE_STREAM = 7;
    public static final int ENTRY_TYPE_LIVE_CHANNEL = 8;
    public static final int ENTRY_TYPE_DOCUMENT = 10;
    public static final int ENTRY_TYPE_EXTERNAL_MEDIA = 1000;


    private String id;
    private String entryPlayerKs;
    private int mediaType;
    private int plays;
    private int views;
    private int duration;
    private int status;
    private int moderationStatus;
    private int moderationCount;
    private int type;
    private int likes;
    private int commentsCount;
    private Date lastPlayedAt;
    private Date createdAt;
    private Date startDate;
    private Date endDate;
    /**
     * Not read from JSON; like downloading and isPortrait, it keeps its value across initWithJson
     * and is changed only through its setter.
     */
    private int downloadProgress;
    private Map<String, Boolean> privileges;
    private Map<String, ArrayList<String>> publishStatus;
    /**
     * Field-key to value maps built by parseFieldsValue; both are left unchanged, so null on a
     * fresh entry, when parseAdditionalData receives a null map.
     */
    private Map<String, Object> customData;
    private Map<String, Object> sharedRepositoryFieldsValues;
    private List<String> flavorParamsIds;
    private List<String> tags;
    private List<String> capabilities;
    private String name;
    private String description;
    /**
     * Keyed by the related-object array names; null when the JSON has no relatedObjects object.
     */
    private Map<String, ArrayList<KMSEntryRelated>> relatedObjects;
    private String userId;
    private String displayName;
    private String thumbnailUrl;
    private String createdAtFormatted;
    private String categoryId;
    private String objectType;
    private boolean converting;
    private boolean errorInUpload;
    private boolean pendingEntryModeration;
    private boolean isLiked;
    private boolean isEntryOwner;
    private boolean downloading = false;
    private boolean dvrStatus;
    private String referenceId;
    private boolean isCommentsEnabled;
    private boolean isCommentsClosed;
    private String entryShareLink;
    private boolean disclaimerField;
    /**
     * Stays null unless the JSON carries a userEntry object.
     */
    private KMSUserEntry userEntry = null;
    /**
     * Derived by parsePublishStatus from the list stored under this entry's own id, or set through
     * the setter; null until one of those happens.
     */
    private String singlePublishStatus;
    private boolean isPortrait;
    private double width;
    private double height;

    /**
     * Fills the fields from one server object with org.json opt getters, so a missing key yields
     * "", 0, false or NaN instead of an exception. id must be read before parsePublishStatus runs,
     * because that helper looks up the entry's own id. Nested objects are attached only when
     * present, and fields not assigned here keep their earlier values.
     */
    @Override
    public void initWithJson(JSONObject jsonObject) {

        id = jsonObject.optString(JSON_ID);
        entryPlayerKs = jsonObject.optString(JSON_ENTRY_PLAYER_KS);
        mediaType = jsonObject.optInt(JSON_MEDIA_TYPE);
        plays = jsonObject.optInt(JSON_PLAYS);
        views = jsonObject.optInt(JSON_VIEWS);
        duration = jsonObject.optInt(JSON_DURATION);
        // optString returns "" for a missing key and parseInt("") throws, so a missing or
        // non-numeric status becomes 0; a JSON number 3 arrives as "3" and parses to 3.
        try {
            status = Integer.parseInt(jsonObject.optString(JSON_STATUS));
        } catch (NumberFormatException nfe) {
            status = 0;
        }
        moderationStatus = jsonObject.optInt(JSON_MODERATION_STATUS);
        moderationCount = jsonObject.optInt(JSON_MODERATION_COUNT);
        // Same pattern with a different fallback: a missing type, or a value such as "1.0", fails
        // parseInt and becomes ENTRY_TYPE_EXTERNAL_MEDIA (1000).
        try {
            type = Integer.parseInt(jsonObject.optString(JSON_TYPE));
        } catch (NumberFormatException nfe) {
            type = ENTRY_TYPE_EXTERNAL_MEDIA;
        }
        likes = jsonObject.optInt(JSON_LIKES);
        commentsCount = jsonObject.optInt(JSON_COMMENTS_COUNT);

        // optLong returns 0 for a missing key, so none of these dates is ever null; an absent
        // timestamp becomes the epoch, Date(0). The number is taken as milliseconds.
        lastPlayedAt = new Date(jsonObject.optLong(JSON_LAST_PLAYED_AT));
        createdAt = new Date(jsonObject.optLong(JSON_CREATED_AT));
        startDate = new Date(jsonObject.optLong(JSON_START_DATE));
        endDate = new Date(jsonObject.optLong(JSON_END_DATE));

        privileges = booleanJsonToMap(jsonObject.optJSONObject(JSON_PRIVILEGES));
        // Has to run after id is assigned above, since it picks singlePublishStatus from the list
        // stored under getId().
        publishStatus = parsePublishStatus(jsonObject.optJSONObject(JSON_PUBLISH_STATUS));
        parseAdditionalData(Utils.jsonToMap(jsonObject.optJSONObject(JSON_ADDITIONAL_DATA)));
        relatedObjects = parseRelatedObjects(jsonObject.optJSONObject(JSON_RELATED_OBJECTS));
        flavorParamsIds = parseCSV2List(jsonObject.optString(JSON_FLAVOR_PARAMS_IDS));
        tags = parseCSV2List(jsonObject.optString(JSON_TAGS));
        capabilities = parseCSV2List(jsonObject.optString(JSON_CAPABILITIES));
        name = jsonObject.optString(JSON_NAME);
        description = jsonObject.optString(JSON_DESCRIPTION);
        userId = jsonObject.optString(JSON_USER_ID);
        displayName = jsonObject.optString(JSON_DISPLAY_NAME);
        thumbnailUrl = jsonObject.optString(JSON_THUMBNAIL_URL);
        createdAtFormatted = jsonObject.optString(JSON_CREATED_AT_FORMATTED);
        categoryId = jsonObject.optString(JSON_CATEGORY_ID);
        objectType = jsonObject.optString(JSON_OBJECT_TYPE);
        isLiked = jsonObject.optBoolean(JSON_IS_LIKED);
        isEntryOwner = jsonObject.optBoolean(JSON_IS_ENTRY_OWNER);
        errorInUpload = jsonObject.optBoolean(JSON_ERROR);
        pendingEntryModeration = jsonObject.optBoolean(JSON_PENDING);
        converting = jsonObject.optBoolean(JSON_CONVERTING);
        isCommentsEnabled = jsonObject.optBoolean(JSON_IS_COMMENTS_ENABLED);
        isCommentsClosed = jsonObject.optBoolean(JSON_IS_COMMENTS_CLOSED);
        entryShareLink = jsonObject.optString(JSON_ENTRY_SHARE_LINK);
        disclaimerField = jsonObject.optBoolean(JSON_DISCLAIMER_FIELD);
        // userEntry is replaced only when the object exists, so a later call without it keeps the
        // earlier value.
        JSONObject objUserEntry = jsonObject.optJSONObject(JSON_USER_ENTRY);
        if (objUserEntry != null) {
            userEntry = new KMSUserEntry();
            userEntry.initWithJson(objUserEntry);
        }
        disclaimerField = jsonObject.optBoolean(JSON_DISCLAIMER_FIELD);
        referenceId = jsonObject.optString(JSON_REFERENCE_ID);
        // Only an integer value of exactly 1 counts as enabled; a missing key, 0 or any other
        // number gives false.
        dvrStatus = jsonObject.optInt(JSON_DVR_STATUS, 0) == 1;
        // optDouble yields NaN when the key is missing or not numeric, so width and height can be
        // NaN.
        width = jsonObject.optDouble(JSON_WIDTH);
        height = jsonObject.optDouble(JSON_HEIGHT);
    }

    /**
     * Both lookups are cast to Map, so the additional-data map must hold maps or null under these
     * keys; any other value type throws ClassCastException. A null map leaves both fields
     * untouched.
     */
    private void parseAdditionalData(Map<String, Object> ad) {
        if (ad != null) {
            customData = parseFieldsValue((Map<String, Object>) ad.get(JSON_CUSTOM_DATA));
            sharedRepositoryFieldsValues = parseFieldsValue((Map<String, Object>) ad.get(JSON_SHARED_REPOSITORIES));
        }
    }

    /**
     * Keeps, in source order, only the entries whose value is a map with a non-null "value"
     * member, storing that inner value under the field key. Example: {"a": {"value": "x"}, "b":
     * "y", "c": {}} yields {"a": "x"}. Null input yields an empty map, never null.
     */
    private Map<String, Object> parseFieldsValue(Map<String, Object> customData) {
        Map<String, Object> customMap = new LinkedHashMap<>();
        if (customData != null) {
            for (Map.Entry<String, Object> entry : customData.entrySet()) {
                Object fieldValues = entry.getValue();
                if (fieldValues instanceof Map) {
                    Object value = ((Map) fieldValues).get("value");
                    if (value != null)
                        customMap.put(entry.getKey(), value);
                }
            }
        }
        return customMap;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getPlays() {
        return plays;
    }

    public int getViews() {
        return views;
    }

    public int getDuration() {
        return duration;
    }

    public int getStatus() {
        return status;
    }

    public int getModerationStatus() {
        return moderationStatus;
    }

    public int getModerationCount() {
        return moderationCount;
    }

    public int getType() {
        return type;
    }

    public int getLikes() {
        return likes;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public Date getLastPlayedAt() {
        return lastPlayedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Map<String, Boolean> getPrivileges() {
        return privileges;
    }

    public Map<String, ArrayList<String>> getPublishStatus() {
        return publishStatus;
    }

    public Map<String, ArrayList<KMSEntryRelated>> getRelatedObjects() {
        return relatedObjects;
    }

    public List<String> getFlavorParamsIds() {
        return flavorParamsIds;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getCapabilities() {
        return capabilities;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getCreatedAtFormatted() {
        return createdAtFormatted;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getObjectType() {
        return objectType;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public boolean isEntryOwner() {
        return isEntryOwner;
    }

    public boolean isErrorInUpload() {
        return errorInUpload;
    }

    public boolean isPendingEntryModeration() {
        return pendingEntryModeration;
    }

    public boolean isConverting() {
        return converting;
    }

    public boolean isCommentsEnabled() {
        return isCommentsEnabled;
    }

    public boolean isCommentsClosed() {
        return isCommentsClosed;
    }

    public String getEntryPlayerKs() {
        return entryPlayerKs;
    }

    public String getSinglePublishStatus() {
        return singlePublishStatus;
    }

    /**
     * Returns null for a null input, otherwise a map with at most three keys, one for each related
     * array that is present. Each array element becomes a new instance of the matching subclass,
     * kept in array order; an empty array still adds an empty list under its key.
     */
    private Map<String, ArrayList<KMSEntryRelated>> parseRelatedObjects(JSONObject relatedObjects) {

        Map<String, ArrayList<KMSEntryRelated>> objects = new HashMap<>();
        if (relatedObjects == null)
            return null;
        JSONArray cuePointsAssetsArray = relatedObjects.optJSONArray(KMSEntryRelated.CUEPOINT_ASSETS);
        JSONArray relatedCustomMetadataArray = relatedObjects.optJSONArray(KMSEntryRelated.CUSTOM_METADATA);

        JSONArray relatedCaptionAssetsArray = relatedObjects.optJSONArray(KMSEntryRelated.CAPTION_ASSETS);

        if (cuePointsAssetsArray != null) {
            ArrayList<KMSEntryRelated> cuepoints = new ArrayList<>();

            int size = cuePointsAssetsArray.length();
            for (int i = 0; i < size; i++) {
                // optJSONObject returns null for an element that is not an object, and that null
                // is passed on to initWithJson as it is.
                JSONObject cuepointObject = cuePointsAssetsArray.optJSONObject(i);
                KMSEntryRelated entryRelated = new KMSEntryRelated_Cuepoint();
                entryRelated.initWithJson(cuepointObject);
                cuepoints.add(entryRelated);
            }
            objects.put(KMSEntryRelated.CUEPOINT_ASSETS, cuepoints);

        }

        if (relatedCustomMetadataArray != null) {
            ArrayList<KMSEntryRelated> relatedCustomMetadatas = new ArrayList<>();

            int size = relatedCustomMetadataArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject relatedCustomMetadataObject = relatedCustomMetadataArray.optJSONObject(i);
                KMSEntryRelated relatedCustomMetadata = new KMSEntryRelated_CustomMetadata();
                relatedCustomMetadata.initWithJson(relatedCustomMetadataObject);
                relatedCustomMetadatas.add(relatedCustomMetadata);
            }

            objects.put(KMSEntryRelated.CUSTOM_METADATA, relatedCustomMetadatas);
        }
        if (relatedCaptionAssetsArray != null) {
            ArrayList<KMSEntryRelated> relatedCaptionAssets = new ArrayList<>();

            int size = relatedCaptionAssetsArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject relatedCaptionObject = relatedCaptionAssetsArray.optJSONObject(i);
                KMSEntryRelated relatedCaptionAsset = new KMSEntryRelated_Caption();
                relatedCaptionAsset.initWithJson(relatedCaptionObject);
                relatedCaptionAssets.add(relatedCaptionAsset);
            }
            objects.put(KMSEntryRelated.CAPTION_ASSETS, relatedCaptionAssets);
        }
        return objects;
    }

    /**
     * Copies each key's array into a list, then picks one status for this entry's own id, ranking
     * published above unlisted above private. For example ["private", "unlisted"] gives
     * "unlisted", and ["draft"] gives "private", because any non-empty list without the first two
     * falls through to private. A null input, or any key whose value is not an array, makes the
     * whole result null.
     */
    private Map<String, ArrayList<String>> parsePublishStatus(JSONObject publishStatus) {

        if (publishStatus != null) {
            try {
                Map<String, ArrayList<String>> statuses;
                Iterator<String> statusNames = publishStatus.keys();
                statuses = new HashMap<>();
                while (statusNames.hasNext()) {
                    String key = statusNames.next();
                    statuses.put(key, parseJsonArray(publishStatus.getJSONArray(key)));
                }

                ArrayList<String> statusList = statuses.get(getId());

                // A missing or empty list leaves singlePublishStatus as it was.
                if (statusList != null && !statusList.isEmpty()) {

                    if (statusList.contains(STATUS_PUBLISHED))
                        singlePublishStatus = STATUS_PUBLISHED;
                    else if (statusList.contains(STATUS_UNLISTED))
                        singlePublishStatus = STATUS_UNLISTED;
                    else singlePublishStatus = STATUS_PRIVATE;
                }
                return statuses;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else return null;
    }

    public void setSinglePublishStatus(String singlePublishStatus) {
        this.singlePublishStatus = singlePublishStatus;
    }

    /**
     * Lists the parsed fields for debug output; custom field values, shared repository values and
     * the user entry are not included.
     */
    @Override
    public String toString() {
        return "KMSEntry{" +
                "id='" + id + '\'' +
                ", entryPlayerKs='" + entryPlayerKs + '\'' +
                ", mediaType=" + mediaType +
                ", plays=" + plays +
                ", views=" + views +
                ", duration=" + duration +
                ", status=" + status +
                ", moderationStatus=" + moderationStatus +
                ", moderationCount=" + moderationCount +
                ", type=" + type +
                ", likes=" + likes +
                ", commentsCount=" + commentsCount +
                ", lastPlayedAt=" + lastPlayedAt +
                ", createdAt=" + createdAt +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", privileges=" + privileges +
                ", publishStatus=" + publishStatus +
                ", relatedObjects=" + relatedObjects +
                ", flavorParamsIds=" + flavorParamsIds +
                ", tags=" + tags +
                ", capabilities=" + capabilities +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", userId='" + userId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", createdAtFormatted='" + createdAtFormatted + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", objectType='" + objectType + '\'' +
                ", isLiked=" + isLiked +
                ", isEntryOwner=" + isEntryOwner +
                ", errorInUpload=" + errorInUpload +
                ", pendingEntryModeration=" + pendingEntryModeration +
                ", converting=" + converting +
                ", isCommentsEnabledForCategory=" + isCommentsEnabled +
                ", isCommentsClosed=" + isCommentsClosed +
                '}';
    }

    public String getEntryShareLink() {
        return entryShareLink;
    }

    public void setLikes(int likes) {
        this.likes = likes;

    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }


    /**
     * Writes only the editable subset of the entry. id and name are left out when empty, while
     * description and tags are always present and fall back to "". Tags are joined with commas, so
     * ["a", "b"] becomes "a,b". A JSONException is printed and the object built so far is
     * returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            if (!TextUtils.isEmpty(id))
                jsonObject.putOpt(JSON_ID, id);
            if (!TextUtils.isEmpty(this.name)) {
                jsonObject.putOpt(JSON_NAME, name);
            }
            if (!TextUtils.isEmpty(this.description))
                jsonObject.putOpt(JSON_DESCRIPTION, description);
            else jsonObject.putOpt(JSON_DESCRIPTION, "");
            if (tags != null && !tags.isEmpty())
                jsonObject.putOpt(JSON_TAGS, TextUtils.join(",", tags));
            else jsonObject.putOpt(JSON_TAGS, "");

            // List values become JSON arrays so multi-value fields keep each item; other values
            // are put as they are, and putOpt skips a null value.
            if (customData != null && !customData.isEmpty()) {
                JSONObject customDataObject = new JSONObject();
                for (Map.Entry<String, Object> entry : customData.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof List)//multiple values
                        customDataObject.putOpt(entry.getKey(), new JSONArray((List) entry.getValue()));
                    else customDataObject.putOpt(entry.getKey(), entry.getValue());
                }
                jsonObject.putOpt("customdata", customDataObject);
            }

            // Shared repository values are converted the same way and written under
            // JSON_SHARED_REPOSITORIES, the same key they were read from.
            if (sharedRepositoryFieldsValues != null && !sharedRepositoryFieldsValues.isEmpty()) {
                JSONObject sharedRepositoryObject = new JSONObject();
                for (Map.Entry<String, Object> entry : sharedRepositoryFieldsValues.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof List)//multiple values
                        sharedRepositoryObject.putOpt(entry.getKey(), new JSONArray((List) entry.getValue()));
                    else sharedRepositoryObject.putOpt(entry.getKey(), entry.getValue());
                }
                jsonObject.putOpt(JSON_SHARED_REPOSITORIES, sharedRepositoryObject);
            }

            // Only a true flag is written; false leaves the key out.
            if (disclaimerField)
                jsonObject.putOpt(JSON_DISCLAIMER_FIELD, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonObject;
    }

    /**
     * Delegates to super.clone(); with Object's default clone the copy is shallow, so maps, lists
     * and dates are shared between the original and the copy. Returns null if the superclass
     * refuses to clone.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }

    public void setCustomData(Map<String, Object> customData) {
        this.customData = customData;
    }

    public Map<String, Object> getSharedRepositoryFieldsValues() {
        return sharedRepositoryFieldsValues;
    }

    public void setSharedRepositoryFieldsValues(Map<String, Object> sharedRepositoryFieldsValues) {
        this.sharedRepositoryFieldsValues = sharedRepositoryFieldsValues;
    }

    public boolean hasDisclaimerField() {
        return disclaimerField;
    }

    public void setDisclaimerField(boolean disclaimerField) {
        this.disclaimerField = disclaimerField;
    }

    /**
     * Returns the object parsed from the userEntry key, or null when that key was absent.
     */
    public KMSUserEntry getHistoryUserEntry() {
        return userEntry;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public boolean getDvrStatus() {

        return dvrStatus;
    }

    /**
     * True when any capability contains the substring "quiz.quiz"; the loop checks every item
     * without stopping early. capabilities is assigned only in initWithJson, so this needs the
     * entry to have been filled from JSON first, or iterating it throws NullPointerException.
     */
    public boolean isQuizEntry() {
        boolean isQuizEntry = false;
        for (String capability :
                capabilities) {
            isQuizEntry |= capability.contains("quiz.quiz");
        }
        return isQuizEntry;
    }

    /**
     * Not read from JSON or written by toJson; it changes only through this setter.
     */
    public void setIsPortrait(boolean isPortrait) {
        this.isPortrait = isPortrait;
    }

    public boolean isPortrait() {
        return isPortrait;
    }
}
