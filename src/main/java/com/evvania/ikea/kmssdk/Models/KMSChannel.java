/*
 * Extends the category model with channel fields. initWithJson runs the category parsing first,
 * then reads privacy, counters, display data, the manager and appearsIn lists, pending entries and
 * playlists from the same JSON object. Parceling follows the same layering: the category byte is
 * written first, then the channel fields in a fixed order that the private Parcel constructor
 * reads back. Pending entries and playlists are not written to the parcel, so a channel restored
 * from one has them null.
 */
package com.evvania.ikea.kmssdk.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvania.ikea.kmssdk.Models.ListResponse.KMSPlaylistList;

import java.util.List;

import org.json.JSONObject;

/**
 * Represents a KMS channel object
 */
public class KMSChannel extends KMSCategory implements Parcelable {

    public static final int AUTHENTICATED_USERS = 2;
    public static final int MEMBERS_ONLY = 3;
    private static final String JSON_PLAYLISTS = "playlists";
    private static final String JSON_PRIVACY_TYPE = "privacyType";
    private static final String JSON_PENDING_ENTRIES_COUNT = "pendingEntriesCount";
    private static final String JSON_SUBSCRIBERS_COUNT = "subscribersCount";
    private static final String JSON_DISPLAY_NAME = "displayName";
    private static final String JSON_THUMBNAIL = "thumbnail";
    private static final String JSON_PENDING_ENTRIES_LIST = "pendingEntriesList";
    private static final String JSON_CHANNEL_MANAGERS = "channelManagers";
    private static final String JSON_APPEARS_IN = "appearsIn";
    private static final String JSON_MODERATED = "moderated";
    private static final String JSON_IS_CURRENT_USER_SUBSCRIBED = "isCurrentUserSubscribed";
    public static final String JSON_URL = "url";

    public static final String MEMBER = "member";
    public static final String MANAGER = "manager";

    private int privacyType; // The channel's privacy type (see below).
    private int pendingEntriesCount; // The channel's pending entries count.
    private int subscribersCount; // The channel's subscribers count.
    private String displayName; // The channel's display name.
    private String thumbnail; // The channel's thumbnail URL.
    private List<KMSEntry> pendingEntriesList; // The list of pending entries
    private List<String> channelManagers; // A list of managers
    private List<String> appearsIn; // The various channels where the channel appears.
    private boolean moderated; // Indicates whether entries created in this channel must be moderated.
    private boolean isCurrentUserSubscribed;
    private KMSPlaylistList channelPlaylists;

    private String url; // the channel full URL

    public static final int PRIVACY_TYPE_ALL = 1;

    public static final String SUBSCRIBE = "subscribe";

    public KMSChannel() {
    }

    @Override
    public void initWithJson(JSONObject jsonObject) {
        super.initWithJson(jsonObject);
        privacyType = jsonObject.optInt(JSON_PRIVACY_TYPE);
        pendingEntriesCount = jsonObject.optInt(JSON_PENDING_ENTRIES_COUNT);
        subscribersCount = jsonObject.optInt(JSON_SUBSCRIBERS_COUNT);
        displayName = jsonObject.optString(JSON_DISPLAY_NAME);
        thumbnail = jsonObject.optString(JSON_THUMBNAIL);
        // Uses the inherited parseEntries, so this list is null unless pendingEntriesList carries
        // a positive totalCount.
        pendingEntriesList = parseEntries(jsonObject.optJSONObject(JSON_PENDING_ENTRIES_LIST));
        // parseJsonArray returns null for a missing array and also for an empty one, so each of
        // these lists is either null or non-empty.
        channelManagers = parseJsonArray(jsonObject.optJSONArray(JSON_CHANNEL_MANAGERS));
        appearsIn = parseJsonArray(jsonObject.optJSONArray(JSON_APPEARS_IN));
        JSONObject channelPlaylistsJsonObject = jsonObject.optJSONObject(JSON_PLAYLISTS);
        // Created before the null check, so getChannelPlaylists never returns null after
        // initWithJson. When the key is absent it is a KMSPlaylistList that was never initialized
        // from JSON.
        channelPlaylists = new KMSPlaylistList();
        if (channelPlaylistsJsonObject != null) {
            channelPlaylists.initWithJson(channelPlaylistsJsonObject);
        }
        moderated = jsonObject.optBoolean(JSON_MODERATED);
        isCurrentUserSubscribed = jsonObject.optBoolean(JSON_IS_CURRENT_USER_SUBSCRIBED);
        url = jsonObject.optString(JSON_URL);
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public int getPendingEntriesCount() {
        return pendingEntriesCount;
    }

    public int getSubscribersCount() {
        return subscribersCount;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public List<KMSEntry> getPendingEntriesList() {
        return pendingEntriesList;
    }

    public List<String> getChannelManagers() {
        return channelManagers;
    }

    public List<String> getAppearsIn() {
        return appearsIn;
    }

    public boolean isModerated() {
        return moderated;
    }

    public boolean isCurrentUserSubscribed() {
        return isCurrentUserSubscribed;
    }

    public KMSPlaylistList getChannelPlaylists() {
        return channelPlaylists;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Changes only this local object; nothing in this method sends a request.
     */
    public void setCurrentUserSubscribed(boolean currentUserSubscribed) {
        isCurrentUserSubscribed = currentUserSubscribed;
    }

    /**
     * The fields after moderated come from KMSCategory.toString; url, playlists and
     * isCurrentUserSubscribed are not included.
     */
    public String toString() {
        return "KMSChannel{" +
                "privacyType=" +
                privacyType +
                ", pendingEntriesCount=" +
                pendingEntriesCount +
                ", subscribersCount=" +
                subscribersCount +
                ", displayName='" +
                displayName +
                '\'' +
                ", thumbnail='" +
                thumbnail +
                '\'' +
                ", pendingEntriesList=" +
                pendingEntriesList +
                ", channelManagers=" +
                channelManagers +
                ", appearsIn=" +
                appearsIn +
                ", moderated=" +
                moderated +
                super.toString() +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The category byte goes first because KMSChannel(Parcel) calls super(in) before reading
        // anything else.
        super.writeToParcel(parcel, flags);
        parcel.writeString(displayName);
        parcel.writeInt(privacyType);
        parcel.writeInt(pendingEntriesCount);
        parcel.writeInt(subscribersCount);
        parcel.writeString(thumbnail);
        // A null list is written as a marker and comes back as null through createStringArrayList,
        // which matches the null that parseJsonArray can produce.
        parcel.writeStringList(channelManagers);
        parcel.writeStringList(appearsIn);
        // Booleans travel as ints, 1 for true and 0 for false; the reader treats any non-zero
        // value as true.
        parcel.writeInt(moderated ? 1 : 0);
        parcel.writeInt(isCurrentUserSubscribed ? 1 : 0);
        parcel.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Swapping two reads of the same type would
     * quietly mix up the values rather than fail.
     */
    private KMSChannel(Parcel in) {
        super(in);
        displayName = in.readString();
        privacyType = in.readInt();
        pendingEntriesCount = in.readInt();
        subscribersCount = in.readInt();
        thumbnail = in.readString();
        channelManagers = in.createStringArrayList();
        appearsIn = in.createStringArrayList();
        moderated = in.readInt() != 0;
        isCurrentUserSubscribed = in.readInt() != 0;
        url = in.readString();
    }

    /**
     * Needed on the subclass because KMSCategory.CREATOR would build a plain KMSCategory and stop
     * after the flag byte, leaving the channel fields in the parcel unread.
     */
    public static final Creator<KMSChannel> CREATOR = new Creator<KMSChannel>() {
        @Override
        public KMSChannel createFromParcel(Parcel in) {
            return new KMSChannel(in);
        }

        @Override
        public KMSChannel[] newArray(int size) {
            return new KMSChannel[size];
        }
    };

}
