/*
 * Holds one KMS category, filled from a server JSON object by initWithJson and passed between
 * Android components as a Parcelable. initWithJson reads every field with the lenient opt*
 * getters, so absent keys become empty strings, zeros, false or null instead of exceptions.
 * writeToParcel and the Parcel constructor must handle fields in the same order; the entries list
 * is not written, so a copy rebuilt from a Parcel has null entries. parseEntries separately turns
 * a paged JSON result into KMSEntry objects.
 */
package com.evvania.ikea.kmssdk.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a KMS category object
 */
public class KMSCategory extends KMSBaseModel implements Parcelable {

    /**
     * Keys looked up in the server JSON by initWithJson; each one is optional because only opt*
     * getters use them.
     */
    private final String JSON_ID                                     = "id";
    private final String JSON_PARENT_ID                              = "parentId";
    private final String JSON_NAME                                   = "name";
    private final String JSON_FULL_NAME                              = "fullName";
    private final String JSON_FULL_IDS                               = "fullIds";
    private final String JSON_ENTRY_COUNT                            = "entryCount";
    private final String JSON_DESCRIPTION                            = "description";
    private final String JSON_TAGS                                   = "tags";
    private final String JSON_MEMBERS_COUNT                          = "membersCount";
    private final String JSON_OWNER                                  = "owner";
    private final String JSON_STATUS                                 = "status";
    private final String JSON_DIRECT_ENTRIES_COUNT                   = "directEntriesCount";
    private final String JSON_USER_CATEGORY_PRIVILEGES               = "userCategoryPrivileges";
    private final String JSON_CREATED_AT_FORMATTED                   = "createdAtFormatted";
    private final String JSON_ENTRIES                                = "entries";
    private final String JSON_MEMBERSHIP                             = "membership";
    private final String JSON_IS_COMMENTS_ENABLED_FOR_CATEGORY      = "isCommentsEnabledForCategory";

    private String id; // The ID that represents the category in the KMS system.
    private String parentId; // The category parent in the category hierarchy.
    private String name; // The category name.
    private String fullName; // The category full name, e.g. parent/child.
    private String fullIds; // The category full ids, as they appear in the hierarchy (parent_id/child_id).
    private int entryCount; // The number of entries in the category, or in one of its sub-categories.
    private String description; // The category description.
    private List<String> tags; // The categorie's tags.
    private int membersCount; // The number of members in the category.
    private String owner; // The user that is the category owner.
    private int status; // The category status.
    private int directEntriesCount; // The number of entries in the category.
    private Map<String, Boolean> userCategoryPrivileges; // User privileges (a map between various privileges and true/false values).
    private Date createdAtFormatted; // The date the category was created.
    private KMSEntriesList entries; // A list of entries in this category.
    /**
     * Read from the "membership" key with optInt, so it is 0 when the key is missing or not
     * numeric.
     */
    private int membership;
    /**
     * False when the JSON key is absent; travels through a Parcel as a single byte.
     */
    private boolean isCommentsEnabledForCategory;

    /**
     * Leaves every field at its Java default until initWithJson or the Parcel constructor fills
     * it.
     */
    protected KMSCategory() {
    }

    /**
     * When KMSCategory object is written to or read from parcel, order should be kept the same.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The Parcel constructor reads these values back in exactly this sequence, so adding,
        // removing or reordering a write here needs the same change there, or every later field is
        // read from the wrong position.
        parcel.writeString(id);
        parcel.writeString(parentId);
        parcel.writeString(name);
        parcel.writeString(fullName);
        parcel.writeString(fullIds);
        parcel.writeInt(entryCount);
        parcel.writeString(description);
        // A null list is recorded in the Parcel so that createStringArrayList on the reading side
        // returns null again.
        parcel.writeStringList(tags);
        parcel.writeInt(membersCount);
        parcel.writeString(owner);
        parcel.writeInt(status);
        parcel.writeInt(directEntriesCount);
        // Read back with readHashMap using the Boolean class loader, so the restored object is a
        // HashMap.
        parcel.writeMap(userCategoryPrivileges);
        // Date is Serializable, so it goes through Java serialization; a null date reads back as
        // null.
        parcel.writeSerializable(createdAtFormatted);
        parcel.writeInt(membership);
        // Stored as 1 or 0 and decoded by readByte() != 0 in the Parcel constructor.
        parcel.writeByte((byte) (isCommentsEnabledForCategory() ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this static field; Android calls createFromParcel to rebuild one object
     * and newArray when unparceling arrays.
     */
    public static final Creator<KMSCategory> CREATOR = new Creator<KMSCategory>() {
        @Override
        public KMSCategory createFromParcel(Parcel in) {
            return new KMSCategory(in);
        }

        @Override
        public KMSCategory[] newArray(int size) {
            return new KMSCategory[size];
        }
    };

    /**
     * Mirrors writeToParcel step by step; entries is never read, so it stays null here.
     */
    protected KMSCategory(Parcel in) {
        id = in.readString();
        parentId = in.readString();
        name = in.readString();
        fullName = in.readString();
        fullIds = in.readString();
        entryCount = in.readInt();
        description = in.readString();
        tags = in.createStringArrayList();
        membersCount = in.readInt();
        owner = in.readString();
        status = in.readInt();
        directEntriesCount = in.readInt();
        // readHashMap returns a raw Map, so this assignment is unchecked and the value types are
        // not verified.
        userCategoryPrivileges = in.readHashMap(Boolean.class.getClassLoader());
        createdAtFormatted = (Date) in.readSerializable();
        membership = in.readInt();
        isCommentsEnabledForCategory = in.readByte() != 0;
    }

    @Override
    public void initWithJson(JSONObject jsonObject) {
        // optString yields an empty string rather than null when a key is absent, so these fields
        // are non-null after parsing.
        id = jsonObject.optString(JSON_ID);
        parentId = jsonObject.optString(JSON_PARENT_ID);
        name = jsonObject.optString(JSON_NAME);
        fullName = jsonObject.optString(JSON_FULL_NAME);
        fullIds = jsonObject.optString(JSON_FULL_IDS);
        description = jsonObject.optString(JSON_DESCRIPTION);
        owner = jsonObject.optString(JSON_OWNER);
        entryCount = jsonObject.optInt(JSON_ENTRY_COUNT);
        membership = jsonObject.optInt(JSON_MEMBERSHIP);
        membersCount = jsonObject.optInt(JSON_MEMBERS_COUNT);
        status = jsonObject.optInt(JSON_STATUS);
        directEntriesCount = jsonObject.optInt(JSON_DIRECT_ENTRIES_COUNT);
        // Tags arrive as one comma-separated string and are split into a list by parseCSV2List.
        tags = parseCSV2List(jsonObject.optString(JSON_TAGS));
        // The entries list is built only when a nested object is present; otherwise the field
        // keeps its earlier value, which is null for a new instance.
        JSONObject entriesJsonObject = jsonObject.optJSONObject(JSON_ENTRIES);
        if (entriesJsonObject != null) {
            entries = new KMSEntriesList();
            entries.initWithJson(entriesJsonObject);
        }
        // A missing key gives optLong 0, so the date falls back to the epoch and is never null
        // after parsing; the number is taken as milliseconds, so 1500 means 1.5 seconds after the
        // epoch.
        createdAtFormatted = new Date(jsonObject.optLong(JSON_CREATED_AT_FORMATTED));
        // optJSONObject returns null when the key is absent or not an object.
        userCategoryPrivileges = booleanJsonToMap(jsonObject.optJSONObject(JSON_USER_CATEGORY_PRIVILEGES));

        isCommentsEnabledForCategory = jsonObject.optBoolean(JSON_IS_COMMENTS_ENABLED_FOR_CATEGORY);
    }

    public String getId() {
        return this.id;
    }

    public String getParentId() {
        return this.parentId;
    }

    public String getName() {
        return this.name;
    }

    public String getFullName() {
        return this.fullName;
    }

    public String getFullIds() {
        return this.fullIds;
    }

    public String getDescription() {
        return this.description;
    }

    public String getOwner() {
        return this.owner;
    }

    public int getEntryCount() {
        return this.entryCount;
    }

    public int getMembersCount() {
        return this.membersCount;
    }

    public int getStatus() {
        return this.status;
    }

    public int getDirectEntriesCount() {
        return this.directEntriesCount;
    }

    /**
     * Returns the stored list itself, not a copy, so caller changes alter this object; the same
     * holds for the privileges map and the Date below.
     */
    public List<String> getTags() {
        return this.tags;
    }

    public KMSEntriesList getEntries() {
        return this.entries;
    }

    public Date getCreatedAtFormatted() {
        return this.createdAtFormatted;
    }

    public Map<String, Boolean> getUserCategoryPrivileges() {
        return this.userCategoryPrivileges;
    }

    public boolean isCommentsEnabledForCategory() {
        return isCommentsEnabledForCategory;
    }

    public int getMembership() {
        return membership;
    }

    /**
     * Returns null for null input and also when totalCount is missing or at most 0, even if
     * objects holds items. With totalCount 3 but no objects array, the result is an empty list.
     * With totalCount 3 and an objects array of two items, it returns two entries; totalCount is
     * never compared with the array length. An element that is not a JSON object is skipped after
     * its stack trace is printed, and the loop moves on.
     */
    protected List<KMSEntry> parseEntries(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        List<KMSEntry> entries = null;
        int totalCount = jsonObject.optInt("totalCount");
        if (totalCount > 0) {
            entries = new ArrayList<KMSEntry>();
            JSONArray entriesJsonArray = jsonObject.optJSONArray("objects");
            if (entriesJsonArray != null) {
                for (int i = 0; i < entriesJsonArray.length(); i++) {
                    try {
                        JSONObject jsonLiveStream = entriesJsonArray.getJSONObject(i);
                        KMSEntry entry = new KMSEntry();
                        entry.initWithJson(jsonLiveStream);
                        entries.add(entry);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return entries;
    }

    public String toString() {
        // String concatenation prints null fields as the text null, so an unparceled copy shows
        // entries=null.
        return "id='" + this.id + "', parentId='" + this.parentId + "', name='" + this.name + "', fullName='" +
                this.fullName + "', fullIds='" + this.fullIds + "', description='" + this.description + "', owner='" +
                this.owner + "', entryCount=" + this.entryCount + ", membersCount=" + this.membersCount + ", status=" +
                this.status + ", directEntriesCount=" + this.directEntriesCount + ", tags=" + this.tags + ", entries=" + this.entries +
                ", createdAtFormatted=" + this.createdAtFormatted + ", userCategoryPrivileges=" + this.userCategoryPrivileges +
                ", isCommentsEnabledForCategory=" + this.isCommentsEnabledForCategory;
    }
}
