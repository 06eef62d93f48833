/*
 * Holds process-wide state for the app's screens. onCreate stores the instance in a static field
 * that get() reads, and registers itself for activity lifecycle callbacks so it can track the
 * KMSActivity in the foreground. A screen hands objects to the screen it opens by setting a field
 * here before starting it; the opened screen reads the field back. These fields live only in
 * memory and are empty again after the process restarts. Settings such as the instance URL, the
 * Wi-Fi-only switches, the language and the saved searches go to the default SharedPreferences
 * through apply().
 */
package com.evvania.ikea.kmsapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.data.PodcastPlaylistData;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Models.KMSCategory;
import com.evvania.ikea.kmssdk.Models.KMSChannel;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSChannelsList;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSCommentsList;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSGalleriesList;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app-wide state: the current activity, the data handed between screens, and the user's preferences
 */
public class KMSApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Keys under which the settings are stored in the default SharedPreferences. Renaming a key
     * makes the value already stored under the old key unreachable.
     */
    private static final String PREF_INSTANCE_URL = "instanceUrl";
    private static final String PREF_ORIGINAL_URL = "originalUrl";
    private static final String PREF_PLAY_ON_WIFI_ONLY = "playOnWifiOnly";
    private static final String PREF_DOWNLOAD_ON_WIFI_ONLY = "downloadOnWifiOnly";
    private static final String PREF_UPLOAD_ON_WIFI_ONLY = "uploadOnWifiOnly";
    private static final String PREF_APP_LANGUAGE = "appLanguage";
    private static final String PREF_SAVED_SEARCHES = "savedSearches";

    /**
     * Set in onCreate, so get() returns null if it is called before the Application's onCreate has
     * run.
     */
    private static KMSApplication mInstance;

    /**
     * The most recently resumed KMSActivity. It is set back to null when that activity is
     * destroyed.
     */
    private KMSActivity mCurrentActivity;
    private Intent mStartIntent;
    /**
     * Milliseconds, as screens set it from System.currentTimeMillis(); it stays 0 until the first
     * set.
     */
    private long mLastUpdateTime = 0;
    private PodcastPlaylistData mPlaylistData;
    private KMSGalleriesList mAllGalleries;
    private KMSEntriesList mCurrentEntryList;
    private KMSChannelsList mCurrentChannelList;
    private KMSChannel mCurrentChannel;
    private KMSEntry mCurrentEntry;
    private KMSEntry mCurrentEntryForPublish;
    private KMSCommentsList mCurrentCommentsList;
    private boolean mIsDownloading = false;
    private boolean mIsUploading = false;
    private boolean mIsPlayingMedia = false;
    private boolean mIsIdleTimerDisabled = false;

    /**
     * Static access to the single Application instance, so code without a Context can reach the
     * shared state.
     */
    public static KMSApplication get() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the callbacks are registered, so get() already works when the first
        // activity callback arrives.
        mInstance = this;
        // This object now receives every activity's lifecycle events, but only onActivityResumed
        // and onActivityDestroyed act on them.
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * Looked up on each call; every setting below is read from and written to this one preferences
     * file.
     */
    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public KMSActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    public Intent getStartIntent() {
        return mStartIntent;
    }

    public void setStartIntent(Intent startIntent) {
        mStartIntent = startIntent;
    }

    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        mLastUpdateTime = lastUpdateTime;
    }

    public PodcastPlaylistData getPlaylistData() {
        return mPlaylistData;
    }

    public void setPlaylistData(ArrayList<KMSEntry> entries, KMSCategory fromCategory, int currentPosition,
                                String playlistId, String playlistName, boolean isLocal) {
        // Each call builds a new PodcastPlaylistData from the arguments and replaces any earlier
        // playlist; clearPlaylistData sets the field back to null.
        mPlaylistData = new PodcastPlaylistData(entries, fromCategory, currentPosition, playlistId, playlistName, isLocal);
    }

    public void clearPlaylistData() {
        mPlaylistData = null;
    }

    public KMSGalleriesList getAllGalleries() {
        return mAllGalleries;
    }

    public void setAllGalleries(KMSGalleriesList allGalleries) {
        mAllGalleries = allGalleries;
    }

    /** The list a screen hands to the full list it opens (EntryListActivity) */
    public KMSEntriesList getCurrentEntryList() {
        return mCurrentEntryList;
    }

    public void setCurrentEntryList(KMSEntriesList currentEntryList) {
        mCurrentEntryList = currentEntryList;
    }

    /** The channels a screen hands to the channel list it opens */
    public KMSChannelsList getCurrentChannelList() {
        return mCurrentChannelList;
    }

    public void setCurrentChannelList(KMSChannelsList currentChannelList) {
        mCurrentChannelList = currentChannelList;
    }

    /** The channel a screen hands to the channel page it opens */
    public KMSChannel getCurrentChannel() {
        return mCurrentChannel;
    }

    public void setCurrentChannel(KMSChannel currentChannel) {
        mCurrentChannel = currentChannel;
    }

    /** The entry a screen hands to the entry screens it opens (edit, comments, publish) */
    public KMSEntry getCurrentEntry() {
        return mCurrentEntry;
    }

    public void setCurrentEntry(KMSEntry currentEntry) {
        mCurrentEntry = currentEntry;
    }

    /** The entry the edit screen hands to the publish screen */
    public KMSEntry getCurrentEntryForPublish() {
        return mCurrentEntryForPublish;
    }

    public void setCurrentEntryForPublish(KMSEntry currentEntryForPublish) {
        mCurrentEntryForPublish = currentEntryForPublish;
    }

    /** The comments the entry options hand to the comments screen */
    public KMSCommentsList getCurrentCommentsList() {
        return mCurrentCommentsList;
    }

    public void setCurrentCommentsList(KMSCommentsList currentCommentsList) {
        mCurrentCommentsList = currentCommentsList;
    }

    public int getAppColor() {
        return Utils.getAppColor(this);
    }

    public void setIsDownloading(boolean isDownloading) {
        mIsDownloading = isDownloading;
    }

    public void setIsUploading(boolean isUploading) {
        mIsUploading = isUploading;
    }

    public void setIsPlayingMedia(boolean isPlayingMedia) {
        mIsPlayingMedia = isPlayingMedia;
    }

    public void setIsIdleTimerDisabled(boolean isIdleTimerDisabled) {
        mIsIdleTimerDisabled = isIdleTimerDisabled;
    }

    public String getInstanceUrl() {
        // Returns null when no instance URL has been stored yet.
        return getPrefs().getString(PREF_INSTANCE_URL, null);
    }

    public void setInstanceUrlInSP(String instanceUrl) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getInstanceUrl() right after this already sees the new value.
        getPrefs().edit().putString(PREF_INSTANCE_URL, instanceUrl).apply();
    }

    public String getOriginalUrl() {
        return getPrefs().getString(PREF_ORIGINAL_URL, null);
    }

    public void setOriginalUrlInSP(String originalUrl) {
        getPrefs().edit().putString(PREF_ORIGINAL_URL, originalUrl).apply();
    }

    public boolean isPlayOnWifiOnly() {
        // Defaults to false when the switch was never stored; the same default holds for the
        // download and upload switches.
        return getPrefs().getBoolean(PREF_PLAY_ON_WIFI_ONLY, false);
    }

    public void setPlayOnWifiOnly(boolean playOnWifiOnly) {
        getPrefs().edit().putBoolean(PREF_PLAY_ON_WIFI_ONLY, playOnWifiOnly).apply();
    }

    /** The searches the user saved, newest first */
    public ArrayList<String> getSavedSearches() {
        // Starts empty, so a missing key gives an empty list rather than null.
        ArrayList<String> savedSearches = new ArrayList<>();
        try {
            // The searches are stored as one JSON array string; the default "[]" parses to zero
            // items when nothing was saved.
            JSONArray array = new JSONArray(getPrefs().getString(PREF_SAVED_SEARCHES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                // Items are copied in stored order: a stored ["cats","dogs"] returns cats first,
                // then dogs.
                savedSearches.add(array.getString(i));
            }
        } catch (JSONException e) {
            // none saved in a form we know
        }
        // On a JSONException the loop stops early, so the list keeps any items read before the
        // error. It is empty if the stored string itself is not a JSON array.
        return savedSearches;
    }

    public void setSavedSearches(ArrayList<String> savedSearches) {
        // Stores the list as one JSON array string in the order given, so getSavedSearches returns
        // the items in that same order.
        getPrefs().edit().putString(PREF_SAVED_SEARCHES, new JSONArray(savedSearches).toString()).apply();
    }

    public boolean isDownloadOnWifiOnly() {
        return getPrefs().getBoolean(PREF_DOWNLOAD_ON_WIFI_ONLY, false);
    }

    public void setDownloadOnWifiOnly(boolean downloadOnWifiOnly) {
        getPrefs().edit().putBoolean(PREF_DOWNLOAD_ON_WIFI_ONLY, downloadOnWifiOnly).apply();
    }

    public boolean isUploadOnWifiOnly() {
        return getPrefs().getBoolean(PREF_UPLOAD_ON_WIFI_ONLY, false);
    }

    public void setUploadOnWifiOnly(boolean uploadOnWifiOnly) {
        getPrefs().edit().putBoolean(PREF_UPLOAD_ON_WIFI_ONLY, uploadOnWifiOnly).apply();
    }

    public String getAppLanguage() {
        // null means no language has been chosen yet.
        return getPrefs().getString(PREF_APP_LANGUAGE, null);
    }

    public void setAppLanguage(String appLanguage) {
        getPrefs().edit().putString(PREF_APP_LANGUAGE, appLanguage).apply();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only KMSActivity subclasses are tracked; while another kind of activity is in front, the
        // field keeps the last KMSActivity.
        if (activity instanceof KMSActivity) {
            mCurrentActivity = (KMSActivity) activity;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The check is a reference comparison, so destroying an older activity leaves the current
        // one in place. After the current one is destroyed, the field stays null until another
        // KMSActivity resumes.
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
        }
    }

    /**
     * This and the callbacks below are required by ActivityLifecycleCallbacks and do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
