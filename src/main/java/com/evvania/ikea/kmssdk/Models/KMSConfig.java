/*
 * Turns the app configuration JSON into typed settings: service and CDN addresses, branding
 * colours, feature switches, search and share maps, a disclaimer, custom-data and
 * shared-repository field schemas, and the home playlists. All of them are filled in one pass by
 * initWithJson. That pass uses the base helpers stringJsonToMap, integerJsonToMap and
 * parseJsonArray for flat values, and parseFieldSchema, parseDisclaimerData and KMSPlaylistList
 * for nested structures. The getters only return what that pass stored, so before it runs they
 * give Java defaults or the few field initialisers.
 */
package com.evvania.ikea.kmssdk.Models;

import android.graphics.Color;
import android.text.TextUtils;

import com.evvania.ikea.kmssdk.Models.ListResponse.KMSPlaylistList;
import com.evvania.ikea.kmssdk.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KMSConfig extends KMSBaseModel {

    private static final String JSON_SERVICE_URL = "serviceUrl";
    private static final String JSON_SECURED_CDN_URL = "securedCDNUrl";
    private static final String JSON_PLAYER_CDN = "playerCDN";
    private static final String JSON_TITLE = "title";
    private static final String JSON_UI_CONF_ID = "uiConfId";
    private static final String JSON_PARTNER_ID = "partnerId";
    private static final String JSON_SPLASH_IMAGE_URL = "splashImageUrl";
    private static final String JSON_APP_COLOR_R = "appColorR";
    private static final String JSON_APP_COLOR_G = "appColorG";
    private static final String JSON_APP_COLOR_B = "appColorB";
    private static final String JSON_FONT_COLOR = "fontColor";
    private static final String JSON_MY_MEDIA = "myMedia";
    private static final String JSON_ANDROID_MIN_VERSION = "androidMinVersion";
    private static final String JSON_TERMS_OF_USE = "termsOfUse";
    private static final String JSON_LIKE = "like";
    private static final String JSON_COMMENTS = "comments";
    private static final String JSON_HISTORY = "history";
    private static final String JSON_CHANNELS = "channels";
    private static final String JSON_SHARE = "share";
    private static final String JSON_HIDE_INSPIRE_ME = "hideInspireMe";
    private static final String JSON_CHANNEL_SUBSCRIPTION = "channelSubscription";
    private static final String JSON_ANONYMOUS_ENABLED = "anonymousEnabled";
    private static final String JSON_PLAYER_AUTO_PLAY_ON_LOAD = "playerAutoPlayOnLoad";
    public static final String JSON_APP_COLOR_ALPHA = "appColorAlpha";
    public static final String JSON_UNSUPPORTED_ENTRY_TYPES = "unsupportedEntryTypes";
    public static final String JSON_MY_MEDIA_PAGE_SIZE = "myMediaPageSize";
    private static final String JSON_CUSTOM_DATA = "customData";
    public static final String JSON_DATE_FORMAT = "dateFormat";
    public static final String JSON_FIELDS_SCHEMA = "fieldsSchema";
    public static final String JSON_SHARED_REPOSITORIES = "sharedRepositories";
    private static final String JSON_SEARCH_SORTING_VALUES = "searchSortingValues";
    private static final String JSON_UNIFIED_SEARCH_SCOPE_ITEMS = "unifiedSearchScopeItems";
    public static final String JSON_DEFAULT_PUBLISH_STATUS_ON_UPLOAD = "defaultPublishStatusOnUpload";
    private static final String JSON_DISCLAIMER_DATA = "disclaimerData";
    private static final String JSON_SEARCH_FILTERING_VALUES = "searchFilteringValues";
    public static final String JSON_DESCRIPTION_MANDATORY_FOR_EDIT = "descriptionMandatoryForEdit";
    public static final String JSON_TAGS_MANDATORY_FOR_EDIT = "tagsMandatoryForEdit";
    public static final String JSON_DONT_SHOW_LOGIN = "dontShowLoginInMyPage";
    public static final String JSON_TERMS_OF_USE_LINK = "termsOfUseLink";
    public static final String JSON_PUBLISH = "publish";
    public static final String JSON_DOWNLOAD = "download";
    public static final String JSON_SHOW_VIEWS = "showViews";
    public static final String JSON_AVAILABLE_LANGUAGES = "availableLanguages";
    public static final String JSON_DISPLAY_AREA = "displayArea";
    public static final String JSON_AGREE_TEXT = "agreeText";
    public static final String JSON_AGREE_REQUIRED = "agreeRequired";
    public static final String JSON_TEXT = "text";
    public static final String CLIPBOARD = "clipboard";
    public static final String EMAIL = "email";
    public static final String JSON_DEFAULT_LANGUAGE = "defaultLanguage";
    public static final String JSON_HOME_PLAYLIST_MAP = "homePlaylistMap";
    public static final String JSON_SHOW_MY_SUBSCRIPTION_SECTION = "showMySubscriptionSection";
    public static final String JSON_ALLOW_PUSH_NOTIFICATIONS = "allowPushNotifications";
    public static final String JSON_PLAYLIST_CONTINUOUS_PLAY = "playlistContinuousPlay";
    public static final String JSON_SHOW_ENTRIES_IN_MY_SUBSCRIPTION_SECTION = "showEntriesInMySubscriptionSection";
    public static final String JSON_UNLISTED_ENABLED = "unlistedEnabled";
    private static final String APP_COLOR_G = "appColorG";
    private static final String JSON_UPLOAD_ENABLED = "uploadEnabled";
    private static final String JSON_HIDE_PUBLISHER_NAME = "hidePublisherName";
    public static final String JSON_AD_TAG_URL = "adTagUrl";
    public static final String JSON_IDLE_TIMEOUT = "idleTimeout";

    private String serviceUrl;
    private String securedCDNUrl;
    private String title;
    private String uiConfId;
    private String partnerId;
    private String splashImageURL;
    /**
     * Packed ARGB int produced by Color, always fully opaque; the configured alpha is kept
     * separately in appColorAlpha.
     */
    private int appColor;
    private int fontColor;
    private boolean myMediaEnabled;
    private int androidMinVersion;
    private String termsOfUse;
    private boolean likeEnabled;
    private boolean commentsEnabled;
    private boolean historyEnabled;
    private boolean channelsEnabled;
    private boolean channelSubscriptionEnabled;
    private boolean anonymousEnabled;
    private String playerCDN;
    private boolean playerAutoPlayOnLoad;
    private double appColorAlpha;
    private int myMediaPageSize;
    private ArrayList<Integer> unsupportedEntryTypes;
    private Map<String, Integer> share;
    private Map<String, String> searchSortingValues;
    private Map<String, String> unifiedSearchScopeItems;
    private Map<String, String> searchFilteringValues;
    private boolean download;
    private boolean dontShowLoginInMyPage;
    private boolean descriptionMandatoryForEdit;
    private boolean tagsMandatoryForEdit;
    private String defaultPublishStatusOnUpload;
    private String dateFormat;
    private Map<String, KMSCustomData> sharedRepositoryFieldsSchema;
    private Map<String, KMSCustomData> customDataFieldsSchema;
    private KMSDisclaimerData mDisclaimerData;
    private String mSharedRepoTermsOfUseLink;
    private boolean publishAllowed;
    /**
     * These initial values only matter before initWithJson, which assigns showViews,
     * defaultLanguage, hideInspireMe and hidePublisherName again on every call.
     */
    private boolean showViews = false;
    private String defaultLanguage = "en";
    private Map<String, String> availableLanguages;
    private boolean showMySubscriptionSection;
    private boolean playlistContinuousPlay;
    private boolean allowPushNotifications;
    private boolean showEntriesInMySubscriptionSection;
    private boolean unlistedEnabled;
    private KMSPlaylistList homePlaylists;
    private boolean uploadEnabled;
    private boolean hideInspireMe = false;
    private boolean hidePublisherName = false;
    private String adTagUrl;
    private int idleTimeout;

    /**
     * Must run before the getters return configured values. Fields set only under a condition keep
     * their earlier values if a later call's JSON lacks them: fontColor, dateFormat, the
     * shared-repository terms link and the disclaimer. Every other field is overwritten.
     */
    @Override
    public void initWithJson(JSONObject json) {
        JSONArray homePlaylistJsonArray = json.optJSONArray(JSON_HOME_PLAYLIST_MAP); //get list of home playlists
        // A new list is created on every call, so getHomePlaylists is non-null after init even
        // without the key. When the array exists, its length is passed as the second argument to
        // the list's initWithJson.
        homePlaylists = new KMSPlaylistList();
        if (homePlaylistJsonArray != null) {
            homePlaylists.initWithJson(homePlaylistJsonArray, homePlaylistJsonArray.length());
        }
        serviceUrl = json.optString(JSON_SERVICE_URL);
        securedCDNUrl = json.optString(JSON_SECURED_CDN_URL);
        playerCDN = json.optString(JSON_PLAYER_CDN);
        title = json.optString(JSON_TITLE);
        uiConfId = json.optString(JSON_UI_CONF_ID);
        partnerId = json.optString(JSON_PARTNER_ID);
        playerAutoPlayOnLoad = json.optBoolean(JSON_PLAYER_AUTO_PLAY_ON_LOAD);
        splashImageURL = json.optString(JSON_SPLASH_IMAGE_URL);
        myMediaEnabled = json.optBoolean(JSON_MY_MEDIA);
        // Two switch encodings are mixed. These compare optInt with 1, so only the number 1 or the
        // string "1" turns them on, while a JSON true reads as 0 and gives false. optBoolean
        // fields such as myMedia and channels instead need true or "true".
        likeEnabled = json.optInt(JSON_LIKE) == 1;
        commentsEnabled = json.optInt(JSON_COMMENTS) == 1;
        historyEnabled = json.optInt(JSON_HISTORY) == 1;
        channelsEnabled = json.optBoolean(JSON_CHANNELS);
        channelSubscriptionEnabled = json.optInt(JSON_CHANNEL_SUBSCRIPTION) == 1;
        anonymousEnabled = 1 == json.optInt(JSON_ANONYMOUS_ENABLED);
        // -1 marks a missing component. If any of R, G or B is absent, or is sent as -1, the fixed
        // default colour is used. Example: R=0, G=128, B=255 gives Color.rgb(0, 128, 255); R and G
        // alone give the default.
        int appR = json.optInt(JSON_APP_COLOR_R, -1);
        int appG = json.optInt(JSON_APP_COLOR_G, -1);
        int appB = json.optInt(JSON_APP_COLOR_B, -1);
        if (appR == -1 || appG == -1 || appB == -1) {
            appColor = Color.parseColor("#01c2ff");        //set default color
        } else {
            appColor = Color.rgb(appR, appG, appB);
        }
        // optDouble returns NaN when the key is missing, so callers see NaN rather than 0 for an
        // unset alpha.
        appColorAlpha = json.optDouble(JSON_APP_COLOR_ALPHA);
        String fontColorStr = json.optString(JSON_FONT_COLOR);
        // Only a non-empty string is parsed, so a missing fontColor leaves the field at its
        // previous value, which is 0 on first use. Color.parseColor accepts forms like #RRGGBB or
        // #AARRGGBB. Other text makes it throw IllegalArgumentException, which leaves initWithJson
        // at this point with the later fields unset.
        if (!TextUtils.isEmpty(fontColorStr)) {
            fontColor = Color.parseColor(fontColorStr);
        }

        myMediaPageSize = json.optInt(JSON_MY_MEDIA_PAGE_SIZE);
        // parseJsonArray yields the entries as strings, and each is converted to an int code with
        // duplicates kept. Example: ["1","abc","1"] gives [1, ENTRY_TYPE_EXTERNAL_MEDIA, 1]. The
        // result list is always non-null after init.
        ArrayList<String> unsupportedEntryTypesList = parseJsonArray(json.optJSONArray(JSON_UNSUPPORTED_ENTRY_TYPES));
        unsupportedEntryTypes = new ArrayList<Integer>();
        if (unsupportedEntryTypesList != null) {
            for (String entryType : unsupportedEntryTypesList) {
                int entryTypeCode;
                try {
                    entryTypeCode = Integer.parseInt(entryType);
                } catch (NumberFormatException e) {
                    // unparsable entry types fall back to external media, as the entry's own type does
                    entryTypeCode = KMSEntry.ENTRY_TYPE_EXTERNAL_MEDIA;
                }
                unsupportedEntryTypes.add(entryTypeCode);
            }
        }
        // The scope, sorting and filtering maps are each copied from the matching JSON object
        // through the base helper stringJsonToMap.
        unifiedSearchScopeItems = stringJsonToMap(json.optJSONObject(JSON_UNIFIED_SEARCH_SCOPE_ITEMS));

        searchSortingValues = stringJsonToMap(json.optJSONObject(JSON_SEARCH_SORTING_VALUES));

        searchFilteringValues = stringJsonToMap(json.optJSONObject(JSON_SEARCH_FILTERING_VALUES));

        // share goes through integerJsonToMap, so its values are Integers, unlike the string maps
        // above.
        share = integerJsonToMap(json.optJSONObject(JSON_SHARE));

        // Downloads are allowed only for the value 1; a missing key or any other number turns them
        // off.
        int downloadValue = json.optInt(JSON_DOWNLOAD);
        download = 1 == downloadValue;

        dontShowLoginInMyPage = 1 == json.optInt(JSON_DONT_SHOW_LOGIN);

        defaultPublishStatusOnUpload = json.optString(JSON_DEFAULT_PUBLISH_STATUS_ON_UPLOAD);
        // Returns without touching mDisclaimerData when the key is absent, so getDisclaimerData
        // can be null.
        parseDisclaimerData(json.optJSONObject(JSON_DISCLAIMER_DATA));
        descriptionMandatoryForEdit = json.optBoolean(JSON_DESCRIPTION_MANDATORY_FOR_EDIT);
        tagsMandatoryForEdit = json.optBoolean(JSON_TAGS_MANDATORY_FOR_EDIT);
        // The schema map is replaced by a new empty one each time, so it is non-null even without
        // sharedRepositories. Both the terms-of-use link and the field schema are read from inside
        // that nested object.
        JSONObject sharedRepDataJson = json.optJSONObject(JSON_SHARED_REPOSITORIES);
        sharedRepositoryFieldsSchema = new LinkedHashMap<String, KMSCustomData>();
        if (sharedRepDataJson != null) {
            mSharedRepoTermsOfUseLink = sharedRepDataJson.optString(JSON_TERMS_OF_USE_LINK);
            parseFieldSchema(sharedRepDataJson.optJSONObject(JSON_FIELDS_SCHEMA), sharedRepositoryFieldsSchema);
        }

        // customData supplies both the date format and the custom field schema. When customData is
        // absent, dateFormat is left as it was and the schema stays empty.
        JSONObject customDataJson = json.optJSONObject(JSON_CUSTOM_DATA);
        if (customDataJson != null) {
            dateFormat = customDataJson.optString(JSON_DATE_FORMAT);
        }
        customDataFieldsSchema = new LinkedHashMap<String, KMSCustomData>();
        if (customDataJson != null) {
            parseFieldSchema(customDataJson.optJSONObject(JSON_FIELDS_SCHEMA), customDataFieldsSchema);
        }
        // Unlike the other numeric switches, publish falls back to 1, so a config without the key
        // allows publishing. showViews, unlisted and upload fall back to 0 and stay off.
        publishAllowed = 1 == json.optInt(JSON_PUBLISH, 1);
        showViews = 1 == json.optInt(JSON_SHOW_VIEWS, 0);
        // A missing key gives "en", so the language stays "en" unless the JSON names another one.
        defaultLanguage = json.optString(JSON_DEFAULT_LANGUAGE, "en");
        availableLanguages = stringJsonToMap(json.optJSONObject(JSON_AVAILABLE_LANGUAGES));
        unlistedEnabled = 1 == json.optInt(JSON_UNLISTED_ENABLED, 0);
        showMySubscriptionSection = json.optBoolean(JSON_SHOW_MY_SUBSCRIPTION_SECTION);
        allowPushNotifications = json.optBoolean(JSON_ALLOW_PUSH_NOTIFICATIONS);
        playlistContinuousPlay = json.optBoolean(JSON_PLAYLIST_CONTINUOUS_PLAY);
        showEntriesInMySubscriptionSection = json.optBoolean(JSON_SHOW_ENTRIES_IN_MY_SUBSCRIPTION_SECTION);
        uploadEnabled = 1 == json.optInt(JSON_UPLOAD_ENABLED, 0);
        hideInspireMe = json.optBoolean(JSON_HIDE_INSPIRE_ME);
        hidePublisherName = json.optBoolean(JSON_HIDE_PUBLISHER_NAME);
        // The minimum version is read as text and converted by Utils.parseInteger, with 0 passed
        // as the fallback.
        androidMinVersion = Utils.parseInteger(json.optString(JSON_ANDROID_MIN_VERSION), 0);
        termsOfUse = json.optString(JSON_TERMS_OF_USE);
        adTagUrl = json.optString(JSON_AD_TAG_URL);
        // 0 when the key is missing.
        idleTimeout = json.optInt(JSON_IDLE_TIMEOUT, 0);
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getSecuredCDNUrl() {
        return securedCDNUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUiConfId() {
        return uiConfId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public int getAppColor() {
        return appColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public String getSplashImageURL() {
        return splashImageURL;
    }

    /**
     * This and the other map getters return the stored maps themselves, not copies, so changes
     * made by a caller show up in this config.
     */
    public Map<String, Integer> getShare() {
        return share;
    }

    public Map<String, String> getSearchSortingValues() {
        return searchSortingValues;
    }

    public Map<String, String> getSearchFilteringValues() {
        return searchFilteringValues;
    }

    public Map<String, String> getUnifiedSearchScopeItems() {
        return unifiedSearchScopeItems;
    }

    public boolean isMyMediaEnabled() {
        return myMediaEnabled;
    }

    public boolean isLikeEnabled() {
        return likeEnabled;
    }

    public boolean isCommentsEnabled() {
        return commentsEnabled;
    }

    public boolean isChannelsEnabled() {
        return channelsEnabled;
    }

    public boolean isChannelSubscriptionEnabled() {
        return channelSubscriptionEnabled;
    }

    public boolean isAnonymousEnabled() {
        return anonymousEnabled;
    }

    public String getPlayerCDN() {
        return playerCDN;
    }

    public boolean getPlayerAutoPlayOnLoad() {
        return playerAutoPlayOnLoad;
    }

    public double getAppColorAlpha() {
        return appColorAlpha;
    }

    public int getMyMediaPageSize() {
        return myMediaPageSize;
    }

    public ArrayList<Integer> getUnsupportedEntryTypes() {
        return unsupportedEntryTypes;
    }

    public boolean downloadAllowed() {
        return download;
    }

    public boolean getDontShowLoginInMyPage() {
        return dontShowLoginInMyPage;
    }

    public String getDefaultPublishStatusOnUpload() {
        return defaultPublishStatusOnUpload;
    }

    public KMSDisclaimerData getDisclaimerData() {
        return mDisclaimerData;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public boolean isDescriptionMandatoryForEdit() {
        return descriptionMandatoryForEdit;
    }

    public boolean isTagsMandatoryForEdit() {
        return tagsMandatoryForEdit;
    }

    public Map<String, KMSCustomData> getSharedRepositoryFieldsSchema() {
        return sharedRepositoryFieldsSchema;
    }

    public Map<String, KMSCustomData> getCustomDataFieldsSchema() {
        return customDataFieldsSchema;
    }

    /**
     * Adds one KMSCustomData per schema entry whose value is itself a map, keyed by the entry's
     * key, and skips entries of any other value type. A null object returns at once, leaving the
     * passed map as it was. Utils.jsonToMap supplies the nested maps that KMSCustomData.init
     * reads.
     */
    private void parseFieldSchema(JSONObject fieldSchemaList, Map<String, KMSCustomData> fieldsSchema) {
        if (fieldSchemaList == null) {
            return;
        }
        Map<String, Object> parsed = Utils.jsonToMap(fieldSchemaList);
        if (parsed != null) {
            for (Map.Entry<String, Object> entry : parsed.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Map<?, ?>) {
                    Map<String, Object> mapValue = (Map<String, Object>) value;
                    KMSCustomData customData = new KMSCustomData();
                    customData.init(entry.getKey(), mapValue);
                    fieldsSchema.put(entry.getKey(), customData);
                }
            }
        }
    }

    /**
     * Builds mDisclaimerData from the object's values. text, agreeText and displayArea become ""
     * when missing, and agreeRequired is true only when its value is exactly the string "1".
     * Example: {agreeRequired:"1"} gives true with empty texts, while "0", "true" or no key gives
     * false.
     */
    private void parseDisclaimerData(JSONObject disclaimerData) {
        if (disclaimerData == null) {
            return;
        }
        Map<String, String> parsed = stringJsonToMap(disclaimerData);
        mDisclaimerData = new KMSDisclaimerData();
        String text = (parsed.get(JSON_TEXT) != null) ? parsed.get(JSON_TEXT) : "";
        String agreeText = (parsed.get(JSON_AGREE_TEXT) != null) ? parsed.get(JSON_AGREE_TEXT) : "";
        String displayArea = (parsed.get(JSON_DISPLAY_AREA) != null) ? parsed.get(JSON_DISPLAY_AREA) : "";
        boolean agreeRequired = ((parsed.get(JSON_AGREE_REQUIRED) != null)) ? parsed.get(JSON_AGREE_REQUIRED).equals("1") : false;
        mDisclaimerData.setText(text);
        mDisclaimerData.setAgreeText(agreeText);
        mDisclaimerData.setDisplayArea(displayArea);
        mDisclaimerData.setAgreeRequired(agreeRequired);
    }

    public String getSharedRepoTermsOfUseLink() {
        return mSharedRepoTermsOfUseLink;
    }

    public boolean isPublishAllowed() {
        return publishAllowed;
    }

    public boolean isHistoryEnabled() {
        return historyEnabled;
    }

    public boolean showViews() {
        return showViews;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public Map<String, String> getAvailableLanguages() {
        return availableLanguages;
    }

    public boolean isShowMySubscriptionSection() {
        return showMySubscriptionSection;
    }

    public boolean isPlaylistContinuousPlay() {
        return playlistContinuousPlay;
    }

    public boolean isAllowPushNotifications() {
        return allowPushNotifications;
    }

    public boolean isShowEntriesInMySubscriptionSection() {
        return showEntriesInMySubscriptionSection;
    }

    public boolean isUnlistedEnabled() {
        return unlistedEnabled;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public boolean isHideInspireMe() {
        return hideInspireMe;
    }

    public boolean isHidePublisherName() {
        return hidePublisherName;
    }

    public int getAndroidMinVersion() {
        return androidMinVersion;
    }

    public String getTermsOfUse() {
        return termsOfUse;
    }

    public KMSPlaylistList getHomePlaylists() {
        return homePlaylists;
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }
}
