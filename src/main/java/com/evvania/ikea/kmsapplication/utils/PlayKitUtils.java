/*
 * Builds Kaltura PlayKit inputs for a KMS entry. It loads a PKMediaEntry through an OVP media
 * provider whose session provider hands back the entry's player KS, and it fills plugin configs
 * for entry history, KAVA analytics and IMA ads. It also asks the Kaltura API for the entry's
 * web-playable flavors to tell portrait video from landscape. Every method is static and the class
 * keeps no state, and all results arrive through listener callbacks or returned config objects.
 */
package com.evvania.ikea.kmsapplication.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.kaltura.client.APIOkRequestsExecutor;
import com.kaltura.client.services.FlavorAssetService;
import com.kaltura.client.types.FlavorAsset;
import com.kaltura.client.utils.response.base.ApiCompletion;
import com.kaltura.client.utils.response.base.Response;
import com.kaltura.netkit.connect.response.PrimitiveResult;
import com.kaltura.netkit.connect.response.ResultElement;
import com.kaltura.netkit.utils.OnCompletion;
import com.kaltura.netkit.utils.SessionProvider;
import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.PKPluginConfigs;
import com.kaltura.playkit.PlayKitManager;
import com.kaltura.playkit.plugins.ima.IMAConfig;
import com.kaltura.playkit.plugins.ima.IMAPlugin;
import com.kaltura.playkit.plugins.kava.KavaAnalyticsConfig;
import com.kaltura.playkit.plugins.kava.KavaAnalyticsPlugin;
import com.kaltura.playkit.providers.base.OnMediaLoadCompletion;
import com.kaltura.playkit.providers.ovp.KalturaOvpMediaProvider;
import com.evvania.ikea.kmsapplication.playkit.plugins.EntryHistoryPlugin;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayKitUtils {

    /**
     * Callback for isPortrait; it receives false when no flavor size is available.
     */
    public interface OnGetIsPortraitListener {
        void onGetIsPortraitCompleted(boolean isPortrait);
    }

    /**
     * Base URL given to every KavaAnalyticsConfig built here.
     */
    private static final String KAVA_BASE_URL = "https://analytics.kaltura.com/api_v3/index.php";
    private static final String KALTURA_STATS_URL = "https://stats.kaltura.com/api_v3/index.php";

    /**
     * Loads media metadata asynchronously and delivers the response on the main thread, so the
     * listener may touch views directly.
     */
    public static void getPKMediaResponse(final Context context, String entryId, final String playerKs, final KMSConfig config, final OnGetPKMediaResponseListener listener) {

        // The provider never fetches a session itself: the supplied playerKs is returned as-is,
        // and the CDN URL and partner come from config.
        SessionProvider sessionProvider = new SessionProvider() {
            @Override
            public String baseUrl() {
                return config.getSecuredCDNUrl();
            }

            @Override
            public void getSessionToken(OnCompletion<PrimitiveResult> onCompletion) {
                if (onCompletion != null) {
                    onCompletion.onComplete(new PrimitiveResult(playerKs));
                }
            }

            @Override
            public int partnerId() {
                // Parses the configured partner id on each call, so a non-numeric value throws
                // NumberFormatException when the provider asks for it.
                return Integer.valueOf(config.getPartnerId());
            }
        };

        KalturaOvpMediaProvider mediaProvider = new KalturaOvpMediaProvider().setSessionProvider(sessionProvider);
        mediaProvider.setEntryId(entryId);
        // The referrer sent with media requests is the KMS instance's original URL.
        mediaProvider.setReferrer(KMS.getInstance(context).getKmsOriginalUrl());

        mediaProvider.load(new OnMediaLoadCompletion() {
            @Override
            public void onComplete(final ResultElement<PKMediaEntry> response) {
                // Posting to the context's main looper moves the callback off whatever thread the
                // provider completed on.
                Handler mHandler = new Handler(context.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnGetPKMediaResponseCompleted(response);
                    }
                });

            }
        });
    }

    /**
     * Convenience overload that takes the id and player KS from the entry and keeps the
     * main-thread delivery.
     */
    public static void getPKMediaResponse(final Context context, KMSEntry kmsEntry, final KMSConfig config, final OnGetPKMediaResponseListener listener) {

        getPKMediaResponse(context, kmsEntry.getId(), kmsEntry.getEntryPlayerKs(), config, listener);
    }

    /**
     * Same load as getPKMediaResponse, but the player KS is read from the entry each time a token
     * is requested, and nothing is posted to the main thread.
     */
    public static void getPKMediaResponseFromService(final Context context, final KMSEntry kmsEntry, final KMSConfig config, final OnGetPKMediaResponseListener listener) {

        SessionProvider sessionProvider = new SessionProvider() {
            @Override
            public String baseUrl() {
                return config.getSecuredCDNUrl();
            }

            @Override
            public void getSessionToken(OnCompletion<PrimitiveResult> onCompletion) {
                if (onCompletion != null) {
                    onCompletion.onComplete(new PrimitiveResult(kmsEntry.getEntryPlayerKs()));
                }
            }

            @Override
            public int partnerId() {
                return Integer.valueOf(config.getPartnerId());
            }
        };

        KalturaOvpMediaProvider mediaProvider = new KalturaOvpMediaProvider().setSessionProvider(sessionProvider);
        mediaProvider.setEntryId(kmsEntry.getId());
        mediaProvider.setReferrer(KMS.getInstance(context).getKmsOriginalUrl());

        mediaProvider.load(new OnMediaLoadCompletion() {
            @Override
            public void onComplete(final ResultElement<PKMediaEntry> response) {
                    // Runs on the provider's completion thread, so callers must switch threads
                    // themselves before touching UI.
                    listener.OnGetPKMediaResponseCompleted(response);
            }
        });
    }

    /**
     * Receives the media load result, which may carry an error instead of a media entry.
     */
    public interface OnGetPKMediaResponseListener {
        void OnGetPKMediaResponseCompleted(final ResultElement<PKMediaEntry> response);
    }

    /**
     * Registers the history plugin factory with PlayKitManager before attaching its config, and
     * returns the same pluginConfigs object it mutated.
     */
    public static PKPluginConfigs registerHistoryPluginConfigs(final Context context, PKPluginConfigs pluginConfigs, String userId, String entryId, String ks, String serviceUrl, String categoryId) {
        // Register plugins to be used.
        PlayKitManager.registerPlugins(context, EntryHistoryPlugin.factory);

        //Set entry history plugin

        JSONObject entryHistoryConfig = getHistoryConfig(userId, entryId, ks, serviceUrl, categoryId);
        // The config is stored under the factory's own name, which is the key the plugin looks up.
        pluginConfigs.setPluginConfig(EntryHistoryPlugin.factory.getName(), entryHistoryConfig);
        return pluginConfigs;
    }

    /**
     * Because putOpt skips null values, a null argument simply leaves its key out of the JSON
     * instead of failing.
     */
    @NonNull
    public static JSONObject getHistoryConfig(String userId, String entryId, String ks, String serviceUrl , String categoryId) {
        JSONObject entryHistoryConfig = new JSONObject();
        try {
            entryHistoryConfig.putOpt("userId", userId);
            entryHistoryConfig.putOpt("entryId", entryId);
            entryHistoryConfig.putOpt("playerKs", ks);
            entryHistoryConfig.putOpt("serviceUrl", serviceUrl);
            entryHistoryConfig.putOpt("categoryId", categoryId);
        } catch (JSONException e) {
            // The catch only logs, so the returned object may be partly filled.
            e.printStackTrace();
        }
        return entryHistoryConfig;
    }

    /**
     * Attaches KAVA config to the given pluginConfigs and returns that same object; it does not
     * register the plugin factory itself.
     */
    public static PKPluginConfigs registerKalturaKavaPlugin(final Context context, PKPluginConfigs pluginConfigs, int partnerId, int uiConfId, String ks, String entryId) {

        // Set kaltura analytics config.
        KavaAnalyticsConfig kavaAnalyticsConfig = getKavaAnalyticsConfig(context, partnerId, uiConfId, ks, entryId);
        pluginConfigs.setPluginConfig(KavaAnalyticsPlugin.factory.getName(), kavaAnalyticsConfig);
        return pluginConfigs;
    }

    /**
     * Builds analytics config whose referrer and application version both come from the app's own
     * package.
     */
    public static KavaAnalyticsConfig getKavaAnalyticsConfig(Context context, int partnerId, int uiConfId, String ks, String entryId) {
        String referrer = "app://" + context.getPackageName();

        // Stays empty if the package lookup throws, so the config is still built.
        String appVersion = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // No need to do anything, we fail over to an empty string
        }

        // The entryId argument is passed as the playlist id.
        return new KavaAnalyticsConfig()
                .setBaseUrl(KAVA_BASE_URL)
                .setPartnerId(partnerId)
                .setUiConfId(uiConfId)
                .setKs(ks)
                .setApplicationVersion(appVersion)
                .setPlaylistId(entryId)
                .setReferrer(referrer);
    }

    /**
     * Attaches the IMA config to the given pluginConfigs and returns that same object.
     */
    public static PKPluginConfigs registerIMAPlugin(PKPluginConfigs pluginConfigs, String adTagURL) {
        //Setup Ads Plugin
        IMAConfig adsConfig = getIMAConfig(adTagURL);
        pluginConfigs.setPluginConfig(IMAPlugin.factory.getName(), adsConfig);
        return pluginConfigs;
    }

    /**
     * Ads use debug mode and are limited to MP4 and HLS media types.
     */
    public static IMAConfig getIMAConfig(String adTagURL) {
        List<String> videoMimeTypes = new ArrayList<>();
        videoMimeTypes.add("video/mp4");
        videoMimeTypes.add("application/x-mpegURL");

        return new IMAConfig()
                .setAdTagURL(adTagURL)
                .enableDebugMode(true)
                .setVideoMimeTypes(videoMimeTypes);
    }

    /**
     * Checks only the first web-playable flavor: width 720 and height 1280 gives true, 1920 by
     * 1080 gives false, and equal sides give false.
     */
    public static void isPortrait(final KMSEntry entry, Context context, final OnGetIsPortraitListener listener) {

        // The client is set up with the entry's player KS and the endpoint from the KMS config
        // before the request is built with it.
        com.kaltura.client.Client client = ApiHelper.getClient(entry.getEntryPlayerKs());
        com.kaltura.client.Configuration c = new com.kaltura.client.Configuration();
        c.setEndpoint(KMS.getInstance(context).getConfig().getServiceUrl());
        client.setConnectionConfiguration(c);

        // The request is queued asynchronously and the listener fires from its completion, not
        // before this method returns.
        APIOkRequestsExecutor.getExecutor().queue(
                FlavorAssetService.getWebPlayableByEntryId(entry.getId())
                        .setCompletion(new ApiCompletion<List<FlavorAsset>>() {
                            @Override
                            public void onComplete(Response<List<FlavorAsset>> result) {
                                // A missing response, a null result list or an empty list all fall
                                // through to the default answer of false.
                                if (result != null && result.results != null) {
                                    final List<FlavorAsset> res = result.results;
                                    if (res.size() > 0) {
                                        listener.onGetIsPortraitCompleted(!(res.get(0).getWidth() >= res.get(0).getHeight()));
                                        return;
                                    }
                                }
                                listener.onGetIsPortraitCompleted(false);
                            }
                        })
                        .build(client)
        );
    }
}
