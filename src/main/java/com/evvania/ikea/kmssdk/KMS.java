/*
 * Holds the process-wide SDK state: the KMS instance URL, the loaded config, the user access data,
 * translated strings and a lazily built set of controllers kept in one map. Callers obtain the
 * singleton with getInstance, set the instance URL (which empties the controller map), then call
 * initSdk, which fetches config and user data in parallel and may start a login before reporting
 * back. Controller getters build each controller at most once per URL under a shared static lock.
 * Static helpers persist the session cookie and session key name in private SharedPreferences and
 * build thumbnail URLs.
 */
package com.evvania.ikea.kmssdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.kaltura.client.Client;
import com.kaltura.client.Configuration;
import com.evvania.ikea.kmssdk.Controllers.KMSBaseController;
import com.evvania.ikea.kmssdk.Controllers.KMSChannelsController;
import com.evvania.ikea.kmssdk.Controllers.KMSCommentsController;
import com.evvania.ikea.kmssdk.Controllers.KMSConfigController;
import com.evvania.ikea.kmssdk.Controllers.KMSDownloadsController;
import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.Controllers.KMSGalleriesController;
import com.evvania.ikea.kmssdk.Controllers.KMSIvqController;
import com.evvania.ikea.kmssdk.Controllers.KMSPlaylistsController;
import com.evvania.ikea.kmssdk.Controllers.KMSPublishController;
import com.evvania.ikea.kmssdk.Controllers.KMSSearchController;
import com.evvania.ikea.kmssdk.Controllers.KMSUrlLocatorController;
import com.evvania.ikea.kmssdk.Controllers.KMSUserAccessController;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSTranslationStrings;
import com.evvania.ikea.kmssdk.Models.KMSUserAccess;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class KMS {
    /**
     * Keys for controllersMap; each key holds at most one controller instance at a time.
     */
    private static final String DOWNLOADS_CONTROLLER = "DownloadsController";
    private static final String SEARCH_CONTROLLER = "SearchController";
    private static final String GALLERIES_CONTROLLER = "GalleriesController";
    private static final String CHANNELS_CONTROLLER = "ChannelsController";
    private static final String PLAYLIST_CONTROLLER = "PlaylistController";
    private static final String PUBLISH_CONTROLLER = "PublishController";
    private static final String ENTRIES_CONTROLLER = "EntriesController";
    private static final String CONFIG_CONTROLLER = "ConfigController";
    private static final String USER_ACCESS_CONTROLLER = "UserAccessController";
    private static final String QUIZ_CONTROLLER = "QuizController";
    private static final String URL_LOCATOR_CONTROLLER = "UrlLocatorController";
    /**
     * Name of the private SharedPreferences file, followed by the keys for the persisted cookie
     * and session key name.
     */
    private static final String PREF_NAME = "com.kaltura.kms";
    private static final String PREF_COOKIE = "cookie";
    private static final String PREF_SESSION_KEY_NAME = "sessionKeyName";
    private static final String COMMENTS_CONTROLLER = "CommentsController";

    private static KMS mInstance = null;

    /**
     * True only once an instance URL is set (non-empty) and both config and user access are
     * non-null, which initSdk gives only on success or setConfig/setUserAccess give directly.
     */
    public boolean isInitialized(){
        return !TextUtils.isEmpty(mKmsInstanceUrl) && mConfig != null && mUserAccess !=null;
    }


    private KMS(){}

    private static ReentrantLock lock = new ReentrantLock();
    /**
     * Static and overwritten on every getInstance call, so controllers built later receive the
     * most recently passed context.
     */
    private static Context mContext;

    private String mKmsInstanceUrl = null;
    private String mKmsOriginalUrl = null;
    private KMSUserAccess mUserAccess;
    /**
     * In-memory copy of the session cookie, shared by all callers; getSessionCookie refills it
     * from preferences when it is empty.
     */
    private static String mCookie;
    private KMSTranslationStrings mTranslationStrings;

    public static final boolean DEBUG_OFFLINE = false;

    /**
     * The context argument is stored even when the singleton already exists; creation uses a
     * check, lock, re-check sequence so two threads racing on first use still end up with one
     * instance.
     */
    public static KMS getInstance(Context context){
        mContext = context;
        if (mInstance == null){
            lock.lock();
            if (mInstance == null){
                mInstance = new KMS();
            }
            lock.unlock();
        }

        return mInstance;
    }

    public void setTranslatedStrings(KMSTranslationStrings strings){
        mTranslationStrings = strings;
    }

    public KMSTranslationStrings getTranslatedStrings(){
        return mTranslationStrings;
    }

    /**
     * Returns null until an instance URL is set; otherwise builds the controller on first request
     * and reuses it until setKmsInstanceUrl clears the map. Every controller getter below follows
     * this pattern.
     */
    public KMSUserAccessController getUserAccessController(){
        if (mKmsInstanceUrl == null) {
            return null;
        }
        if (controllersMap.get(USER_ACCESS_CONTROLLER) == null){
            lock.lock();
            if (controllersMap.get(USER_ACCESS_CONTROLLER) == null){
                controllersMap.put(USER_ACCESS_CONTROLLER
                        , new KMSUserAccessController(mContext,mKmsInstanceUrl,mKmsOriginalUrl));
            }
            lock.unlock();
        }



        return (KMSUserAccessController)controllersMap.get(USER_ACCESS_CONTROLLER);
    }

    /**
     * Built from getClient, so config must already be loaded; setCurrentEntry drops this
     * controller so the next call rebuilds it with the new entry's session key.
     */
    public KMSIvqController getQuizController() {
        if (mKmsInstanceUrl == null) {
            return null;
        }
        if (controllersMap.get(QUIZ_CONTROLLER) == null){
            lock.lock();
            if (controllersMap.get(QUIZ_CONTROLLER) == null){
                controllersMap.put(QUIZ_CONTROLLER, new KMSIvqController(mContext, getClient()));
            }
            lock.unlock();
        }
        return (KMSIvqController)controllersMap.get(QUIZ_CONTROLLER);
    }

    public KMSConfigController getConfigController(){
        if (mKmsInstanceUrl == null) {
            return null;
        }

        if (controllersMap.get(CONFIG_CONTROLLER) == null){
            lock.lock();
            if (controllersMap.get(CONFIG_CONTROLLER) == null){
                controllersMap.put(CONFIG_CONTROLLER
                        , new KMSConfigController(mContext,mKmsInstanceUrl,mKmsOriginalUrl));
            }
            lock.unlock();
        }

        return (KMSConfigController)controllersMap.get(CONFIG_CONTROLLER);
    }


    public KMSEntriesController getEntriesController(){
        if (mKmsInstanceUrl == null) {
            return null;
        }

        if (controllersMap.get(ENTRIES_CONTROLLER) == null){
            lock.lock();
            if (controllersMap.get(ENTRIES_CONTROLLER) == null){
                controllersMap.put(ENTRIES_CONTROLLER
                        , new KMSEntriesController(mContext,mKmsInstanceUrl,mKmsOriginalUrl));
            }
            lock.unlock();
        }

        return (KMSEntriesController)controllersMap.get(ENTRIES_CONTROLLER);
    }

    public KMSPublishController getPublishController(){

        if (mKmsInstanceUrl == null) {
            return null;
        }
        if (controllersMap.get(PUBLISH_CONTROLLER) == null){
            lock.lock();
            if (controllersMap.get(PUBLISH_CONTROLLER) == null){
                controllersMap.put(PUBLISH_CONTROLLER
                        , new KMSPublishController(mContext,mKmsInstanceUrl,mKmsOriginalUrl));
            }
            lock.unlock();
        }

        return (KMSPublishController)controllersMap.get(PUBLISH_CONTROLLER);
    }

    public KMSPlaylistsController getPlaylistsController(){
        if (mKmsInstanceUrl == null) {
            return null;
        }
        if (controllersMap.get(PLAYLIST_CONTROLLER) == null){
            lock.lock();
            if (controllersMap.get(PLAYLIST_CONTROLLER) == null){
                controllersMap.put(PLAYLIST_CONTROLLER
                        , new KMSPlaylistsController(mContext,mKmsInstanceUrl,mKmsOriginalUrl));
            }
            lock.unlock();
        }

        return (KMSPlaylistsController)controllersMap.get(PLAYLIST_CONTROLLER);
    }

    public KMSGalleriesController getGalleriesController(){
        if (mKmsInstanceUrl == null) {
            return null;
        }
        if (controllersMap.get(GALLERIES_CONTROLLER) == null){
            lock.lock();
            if (controllersMap.get(GALLERIES_CONTROLLER) == null){
                controllersMap.put(GALLERIES_CONTROLLER
                        , new KMSGalleriesController(mContext,mKmsInstanceUrl,mKmsOriginalUrl));
            }
            lock.unlock();
        }

        return (KMSGalleriesController)controllersMap.get(GALLERIES_CONTROLLER);
    }

    public KMSChannelsController getChannelsController(){
        if (mKmsInstanceUrl == null) {
            return null;
        }
        if (controllersMap.get(CHANNELS_CONTROLLER) == null){
            lock.lock();
            if (controllersMap.get(CHANNELS_CONTROLLER) == null){
                controllersMap.put(CHANNELS_CONTROLLER
                        , new KMSChannelsController(mContext,mKmsInstanceUrl,mKmsOriginalUrl));
            }
            lock.unlock();
        }

        return (KMSChannelsController)controllersMap.get(CHANNELS_CONTROLLER);
    }


    public KMSDownloadsController getDownloadController(){
        if (mKmsInstanceUrl == null) {
            return null;
        }
        if (controllersMap.get(DOWNLOADS_CONTROLLER) == null){
            lock.lock();
            if (controllersMap.get(DOWNLOADS_CONTROLLER) == null){
                controllersMap.put(DOWNLOADS_CONTROLLER
                        , new KMSDownloadsController(mContext,mKmsInstanceUrl,mKmsOriginalUrl));
            }
            lock.unlock();
        }

        return (KMSDownloadsController)controllersMap.get(DOWNLOADS_CONTROLLER);
    }

    public KMSSearchController getSearchController(){
        if (mKmsInstanceUrl == null) {
            return null;
        }
        if (controllersMap.get(SEARCH_CONTROLLER) == null){
            lock.lock();
            if (controllersMap.get(SEARCH_CONTROLLER) == null){
                controllersMap.put(SEARCH_CONTROLLER
                        , new KMSSearchController(mContext,mKmsInstanceUrl,mKmsOriginalUrl));
            }
            lock.unlock();
        }

        return (KMSSearchController)controllersMap.get(SEARCH_CONTROLLER);
    }

    public KMSCommentsController getCommentsController(){
        if (mKmsInstanceUrl == null) {
            return null;
        }
        if (controllersMap.get(COMMENTS_CONTROLLER) == null){
            lock.lock();
            if (controllersMap.get(COMMENTS_CONTROLLER) == null){
                controllersMap.put(COMMENTS_CONTROLLER
                        , new KMSCommentsController(mContext,mKmsInstanceUrl,mKmsOriginalUrl));
            }
            lock.unlock();
        }

        return (KMSCommentsController)controllersMap.get(COMMENTS_CONTROLLER);
    }

    /**
     * Unlike the other getters there is no instance-URL check, so this controller can be built
     * while the URLs are still null and is kept until the map is cleared.
     */
    public KMSUrlLocatorController getUrlLocatorController(){
        if (controllersMap.get(URL_LOCATOR_CONTROLLER) == null){
            lock.lock();
            if (controllersMap.get(URL_LOCATOR_CONTROLLER) == null){
                controllersMap.put(URL_LOCATOR_CONTROLLER
                        , new KMSUrlLocatorController(mContext,mKmsInstanceUrl,mKmsOriginalUrl));
            }
            lock.unlock();
        }

        return (KMSUrlLocatorController) controllersMap.get(URL_LOCATOR_CONTROLLER);
    }

    /**
     * Guarded by the static lock only for creation and removal; reads happen outside the lock.
     */
    private HashMap<String,KMSBaseController> controllersMap = new HashMap<>();

    /**
     * Clearing the map makes every controller getter rebuild with the new URL on its next call.
     */
    public void setKmsInstanceUrl(String kmsInstanceUrl) {
        mKmsInstanceUrl = kmsInstanceUrl;

        initAllControllers();

    }
    /**
     * Always updates the in-memory copy; it is written to preferences only if getInstance has
     * supplied a context.
     */
    public static void setSessionCookie(String cookie){
        mCookie = cookie;
        if (mContext != null){
            SharedPreferences prefs = mContext.getSharedPreferences(
                    PREF_NAME, Context.MODE_PRIVATE);
            prefs.edit().putString(PREF_COOKIE,cookie).apply();
        }
    }

    /**
     * With a context and an empty cached value, reloads from preferences, which gives "" if
     * nothing was ever saved; without a context and never set, the result is null.
     */
    public static String getSessionCookie(){
        if (mContext != null && TextUtils.isEmpty(mCookie)){
            SharedPreferences prefs = mContext.getSharedPreferences(
                    PREF_NAME, Context.MODE_PRIVATE);
            mCookie = prefs.getString(PREF_COOKIE,"");
        }
        return mCookie;
    }

    /**
     * Stored in the same preferences file as the cookie; LoginActivity reads it back to invalidate
     * that named cookie before a new login.
     */
    public static void setSessionKeyName(String value, Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(PREF_SESSION_KEY_NAME,value).apply();
    }

    public static String getSessionKeyName(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_SESSION_KEY_NAME,"");
    }

    /**
     * Overwrites the kms_auth_id cookie for the instance URL with an empty value; it reads the
     * singleton, so getInstance must have run first.
     */
    public static void removeMultiAuthCookie(){
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(mInstance.getKmsInstanceUrl(), "kms_auth_id=");
    }

    private ApplicationListener mApplicationListener;

    private KMSConfig mConfig = null;

    public static String getThumbnailUrl(String src, int width, int height){
        StringBuilder sb = new StringBuilder();
        sb.append(src);
        if (!src.endsWith("/") && !src.endsWith("\\")){
            sb.append("/");
        }

        if (width >0){
            sb.append("width/").append(width).append("/");
        }

        if (height > 0){
            sb.append("height/").append(height).append("/");
        }

        sb.append("type/3");
        return sb.toString();
    }

    /**
     * Record which of the two parallel initSdk requests has finished, so that only the later one
     * decides the outcome.
     */
    private boolean gotConfig = false;
    private boolean gotAccess = false;

    /**
     * Starts the config and user data requests back to back; whichever completes second checks
     * whether login is needed, e.g. config arrives first and only records itself, then user data
     * arrives and finishes the flow.
     */
    public void initSdk(final Activity activity, final OnInitSdkListener listener){
        // A fresh lock per call, separate from the static one, serializing just the two completion
        // callbacks of this initialization.
        final ReentrantLock lock = new ReentrantLock();
        // Cleared so a repeated initSdk cannot combine results from an earlier run.
        gotAccess =false;
        gotConfig = false;
        mUserAccess = null;
        mConfig = null;

        // Both getters return null when no instance URL has been set, so initialization fails
        // immediately.
        if (getConfigController() == null || getUserAccessController() == null){
            listener.onInitSdkFailed();
            return;
        }

        getConfigController().getConfig(new KMSConfigController.OnGetConfigListener() {
            @Override
            public void onGetConfigCompleted(KMSConfig config) {
                lock.lock();
                try{
                    gotConfig = true;
                    mConfig = config;
                    if (gotAccess){
                        // Login is started only when anonymous access is disabled and the user
                        // data says nobody is logged in; otherwise the flow completes with the
                        // current user access.
                        if (!config.isAnonymousEnabled() && !mUserAccess.isUserLoggedIn()){
                            getUserAccessController().login(activity, new KMSUserAccessController.OnUserLoginListener() {
                                @Override
                                public void onUserLoginCompleted(KMSUserAccess userAccess) {
                                    // The logged-in access replaces the one fetched earlier before
                                    // the listener receives it.
                                    mUserAccess = userAccess;
                                    listener.onInitSdkCompleted(mConfig,mUserAccess);
                                }

                                @Override
                                public void onUserLoginFailed() {
                                    listener.onInitSdkFailed();
                                }

                                @Override
                                public void onUserLoginCanceled() {
                                    listener.onInitSdkFailed();
                                }
                            });
                        }else{
                            listener.onInitSdkCompleted(mConfig,mUserAccess);

                        }
                    }
                }finally {
                    lock.unlock();
                }
            }

            @Override
            public void onGetConfigFailed() {
                listener.onInitSdkFailed();
            }
        });

        getUserAccessController().getUserData(new KMSUserAccessController.OnGetUserDataListener() {
            @Override
            public void onGetUserDataCompleted(KMSUserAccess userAccess) {
                lock.lock();
                try {
                    gotAccess = true;
                    mUserAccess = userAccess;
                    // Mirrors the config callback: proceeds only if config has already arrived,
                    // reading it from mConfig.
                    if (gotConfig){
                        if (!mConfig.isAnonymousEnabled() && !mUserAccess.isUserLoggedIn()){
                            getUserAccessController().login(activity, new KMSUserAccessController.OnUserLoginListener() {
                                @Override
                                public void onUserLoginCompleted(KMSUserAccess userAccess) {
                                    mUserAccess = userAccess;
                                    listener.onInitSdkCompleted(mConfig,mUserAccess);
                                }

                                @Override
                                public void onUserLoginFailed() {
                                    listener.onInitSdkFailed();
                                }

                                @Override
                                public void onUserLoginCanceled() {
                                    listener.onInitSdkFailed();
                                }
                            });
                        }else{
                            listener.onInitSdkCompleted(mConfig,mUserAccess);

                        }
                    }
                }finally {
                    lock.unlock();
                }

            }

            @Override
            public void onGetUserDataFailed() {
                listener.onInitSdkFailed();
            }
        });

    }


    public interface OnInitSdkListener{
        void onInitSdkCompleted(KMSConfig config, KMSUserAccess userAccess);
        void onInitSdkFailed();
    }

public static String thumbnailUrl(String src, int width, int height){
    StringBuilder sb = new StringBuilder(src);
    if (src.endsWith("/")){
        sb.setLength(sb.length() - 1);
    }

    if (width != 0){
        sb.append(String.format("/width/%d",width));
    }

    if (height != 0){
        sb.append(String.format("/height/%d",height));
    }

    sb.append("/type/3");

    return sb.toString();

}

    public KMSUserAccess getUserAccess() {
        return mUserAccess;
    }

    public void setUserAccess(KMSUserAccess userAccess) {
        mUserAccess = userAccess;
    }

    public KMSConfig getConfig() {
        return mConfig;
    }

    public void setConfig(KMSConfig config) {
        mConfig = config;
    }

    public String getKmsOriginalUrl() {
        return mKmsOriginalUrl;
    }


    public String getKmsInstanceUrl(){
        return mKmsInstanceUrl;
    }


    /**
     * Does not clear the controller map, so controllers already built keep the original URL they
     * were created with until the next setKmsInstanceUrl.
     */
    public void setKmsOriginalUrl(String kmsOriginalUrl) {
        mKmsOriginalUrl = kmsOriginalUrl;
    }

    /**
     * Forwards the locator result with its two values in reverse order, secured URL first, then
     * the original entry id.
     */
    public void locateSecuredUrl(String url, final OnSecureUrlListener listener){
        getUrlLocatorController().getSecuredUrl(url, new KMSUrlLocatorController.OnLocatorListener() {
            @Override
            public void onUrlLocated(String originalEntryId,String securedUrl) {
                listener.onSecureUrlLocated(securedUrl,originalEntryId);
            }

            @Override
            public void onUrlLocateFailed() {
                listener.onSecureUrlLocateFailed();
            }
        });

    }

    public interface OnSecureUrlListener{
        void onSecureUrlLocated(String securedUrl,String originalEntryId);
        void onSecureUrlLocateFailed();
    }

    /**
     * Only drops the singleton reference; the next getInstance creates a new one with no URLs,
     * config or controllers.
     */
    public void deInit(){
        mInstance = null;
    }

    /**
     * Empties the map so every controller is rebuilt lazily on its next request.
     */
    private void initAllControllers() {
        controllersMap.clear();
    }


    public interface ApplicationListener{
        void onLoginCompleted();
    }

    /**
     * Builds a new client on each call using the config's service URL as endpoint, so mConfig must
     * be non-null.
     */
    public Client getClient() {
        Configuration configuration = new Configuration();
        configuration.setEndpoint(mConfig.getServiceUrl());
        Client client = new Client(configuration);
        // With a current entry, the client carries that entry's player session key; otherwise it
        // has none.
        if (mCurrentEntry != null) {
            client.setKs(mCurrentEntry.getEntryPlayerKs());
        }
        client.setConnectionConfiguration(configuration);
        return client;
    }

    private KMSEntry mCurrentEntry;

    /**
     * Removing the quiz controller under the lock makes the next getQuizController build one whose
     * client uses this entry's session key.
     */
    public void setCurrentEntry(KMSEntry entry){
        mCurrentEntry = entry;
        lock.lock();
        controllersMap.remove(QUIZ_CONTROLLER);
        lock.unlock();
    }

    /**
     * Forwards to the registered application listener, if any; without one the event is ignored.
     */
    public void onLoginCompleted() {
        if (mApplicationListener != null){
            mApplicationListener.onLoginCompleted();
        }
    }

    public void setApplicationListener(ApplicationListener listener){
        mApplicationListener = listener;
    }
}
