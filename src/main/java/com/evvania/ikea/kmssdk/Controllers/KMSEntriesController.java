/*
 * Wraps the KMS REST endpoints for media entries. Each HTTP method here builds a URL by joining
 * the inherited mKmsInstanceURL, a path under /kmsapi/entries/ (or /kmsapi/history for history)
 * and query parameters, then sends it through the inherited executeUrl or executeUrlWithJson. Each
 * method parses the JSON reply into a KMSEntry, KMSEntriesList or KMSKs and hands it to one of the
 * listener interfaces declared here. Failures become a failed callback; only getEntry reports
 * whether the server answered 403. checkIsEntryLive instead goes through the Kaltura client
 * library, setting the entry's player KS on the client from KMS and queueing an isLive request on
 * the executor fetched at construction.
 */
package com.evvania.ikea.kmssdk.Controllers;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.flurry.android.FlurryAgent;
import com.kaltura.client.APIOkRequestsExecutor;
import com.kaltura.client.Client;
import com.kaltura.client.enums.PlaybackProtocol;
import com.kaltura.client.services.LiveStreamService;
import com.kaltura.client.utils.request.RequestElement;
import com.kaltura.client.utils.response.OnCompletion;
import com.kaltura.client.utils.response.base.Response;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.KMSKs;
import com.evvania.ikea.kmssdk.Models.KMSUrlParamsBuilder;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KMSEntriesController extends KMSBaseController{

    public static final String RESULT = "result";

    /**
     * Base segment for entry URLs. The trailing slash lets an entry id or action name follow
     * directly, e.g. .../kmsapi/entries/randomEntries.
     */
    private final String PATH_KMSAPI_ENTRIES = "/kmsapi/entries/";
    /**
     * Action segments are appended right after PATH_KMSAPI_ENTRIES, so mymedia yields
     * /kmsapi/entries/mymedia.
     */
    private final String PATH_KMSAPI_MY_MEDIA = "mymedia";
    /**
     * Used on its own rather than after mPath, so history URLs sit outside /kmsapi/entries/.
     */
    private final String PATH_KMSAPI_HISTORY = "/kmsapi/history";
    /**
     * Like and unlike carry a leading slash because they follow an entry id, giving
     * /kmsapi/entries/{id}/like.
     */
    private final String PATH_KMSAPI_LIKE = "/like";
    private final String PATH_KMSAPI_UNLIKE = "/unlike";
    private final String PATH_KMSAPI_ENTRIES_RANDOM = "randomEntries";
    private final String PATH_KMSAPI_ENTRIES_SUBSCRIPTION = "allSubscribedEntries";
    private final String PATH_KMSAPI_ENTRIES_UPLOAD_KS = "getUploadKs";
    private final String PATH_KMSAPI_ENTRIES_ADD = "add";
    private final String PATH_KMSAPI_ENTRIES_EDIT = "edit";
    /**
     * Set once in the constructor to the entries path and used as the prefix for every entry URL
     * except history.
     */
    private String mPath;
    /**
     * Read only by checkIsEntryLive, which queues the library's isLive request here instead of
     * using executeUrl.
     */
    private APIOkRequestsExecutor mExecutor;

    private static final String TAG_ENTRIES_CONTROLLER = "ENTRIES CONTROLLER";

    public KMSEntriesController(Context context, String baseUrl, String ks) {
        super(context, baseUrl, ks);
        mPath = this.PATH_KMSAPI_ENTRIES;
        // Fetched once so that later live checks can queue their requests without looking the
        // executor up again.
        mExecutor = APIOkRequestsExecutor.getExecutor();
    }


    /**
     * Builds instance + "/kmsapi/entries/" + entryId + the builder's parameter string, e.g.
     * .../kmsapi/entries/1_abc followed by the params. The listener must be non-null, since both
     * callbacks call it without a check.
     */
    public void getEntry(String entryId, KMSUrlParamsBuilder urlParamsBuilder, final OnGetEntryListener listener){
        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL)
                .append(mPath)
                .append(entryId)
                .append(urlParamsBuilder.getUrlParams());

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                // A fresh KMSEntry is filled from the reply; nothing is cached in the controller.
                KMSEntry kmsEntry = new KMSEntry();
                kmsEntry.initWithJson(response);
                listener.onGetEntryCompleted(kmsEntry);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                // Only an HTTP reply with status 403 sets the flag.
                boolean isAccessForbidden = false;

                // The null checks cover a missing error and an error with no networkResponse, for
                // example when no HTTP reply arrived; both are reported as not forbidden.
                if(error != null &&
                        error.networkResponse != null &&
                        error.networkResponse.statusCode == HttpURLConnection.HTTP_FORBIDDEN){
                    isAccessForbidden = true;
                }

                listener.onGetEntryFailed(isAccessForbidden);
            }
        });
    }

    /**
     * Interface to be implemented in order to proper react on get entry operation.
     */
    public interface OnGetEntryListener{
        void onGetEntryCompleted(KMSEntry kmsEntry);
        /**
         * isAccessForbidden is true only when the server answered 403; every other failure passes
         * false.
         */
        void onGetEntryFailed(boolean isAccessForbidden);
    }

    /**
     * No entry id is added, so the builder's parameter string follows the trailing slash of
     * /kmsapi/entries/ directly. A null listener is allowed here.
     */
    public void getEntryList(KMSUrlParamsBuilder urlParamsBuilder, final OnGetEntryListListener listener){
        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL)
                .append(mPath)
                .append(urlParamsBuilder.getUrlParams());

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                // With a null listener the request is still sent, but the reply is not parsed at
                // all.
                if(listener != null) {
                    KMSEntriesList kmsEntryList = new KMSEntriesList();
                    kmsEntryList.initWithJson(response);
                    listener.onGetEntryListCompleted(kmsEntryList);
                }
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                if(listener != null) {
                    listener.onGetEntryListFailed();
                }
            }
        });
    }

    /**
     * Interface to be implemented in order to proper react on get entry list operation.
     */
    public interface OnGetEntryListListener{
        void onGetEntryListCompleted(KMSEntriesList kmsEntrieList);
        void onGetEntryListFailed();
    }

    /**
     * Writes both duration bounds into the caller's filter before its getUrlParams is read, so
     * they become part of the query string. For example, 600 and 60 are added as the strings "600"
     * and "60". The filter and listener must be non-null.
     */
    public void getRandomEntries(int maxDuration, int minDuration, KMSFilter kmsFilter, final OnGetEntryListListener listener){
        kmsFilter.addParam("maxDuration", String.valueOf(maxDuration));
        kmsFilter.addParam("minDuration", String.valueOf(minDuration));
        StringBuilder url = new StringBuilder();
        // The resulting URL is instance + /kmsapi/entries/randomEntries + the filter's parameters.
        url.append(mKmsInstanceURL)
                .append(mPath)
                .append(this.PATH_KMSAPI_ENTRIES_RANDOM)
                .append(kmsFilter.getUrlParams());

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                KMSEntriesList kmsEntryList = new KMSEntriesList();
                kmsEntryList.initWithJson(response);
                listener.onGetEntryListCompleted(kmsEntryList);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                listener.onGetEntryListFailed();
            }
        });
    }

    /**
     * Lists the current user's own media from .../kmsapi/entries/mymedia with the filter's
     * parameters. The listener must be non-null.
     */
    public void getMyMedia(KMSFilter kmsFilter, final OnGetEntryListListener listener){
        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL)
                .append(mPath)
                .append(this.PATH_KMSAPI_MY_MEDIA)
                .append(kmsFilter.getUrlParams());

        // MY MEDIA DEBUG
        Log.d("ENTRIES CONTROLLER","MY MEDIA DEBUG");

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                KMSEntriesList kmsEntryList = new KMSEntriesList();
                kmsEntryList.initWithJson(response);
                listener.onGetEntryListCompleted(kmsEntryList);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                listener.onGetEntryListFailed();
            }
        });
    }

    /**
     * Lists entries from .../kmsapi/entries/allSubscribedEntries with the filter's parameters. The
     * reply is parsed into the same KMSEntriesList model as the other list calls.
     */
    public void getMySubscriptionEntries(KMSFilter kmsFilter, final OnGetEntryListListener listener){
        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL)
                .append(mPath)
                .append(this.PATH_KMSAPI_ENTRIES_SUBSCRIPTION)
                .append(kmsFilter.getUrlParams());

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                KMSEntriesList kmsEntryList = new KMSEntriesList();
                kmsEntryList.initWithJson(response);
                listener.onGetEntryListCompleted(kmsEntryList);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                listener.onGetEntryListFailed();
            }
        });
    }


    /**
     * Records an analytics event carrying the entryId before sending a GET to
     * .../kmsapi/entries/{id}/like. The event is therefore logged even when the request later
     * fails.
     */
    public void like(String entryId, final OnGetEntryListListener listener){
        Map<String,String> articleParams = new HashMap<>();
        articleParams.put("entryId", entryId);
        FlurryAgent.logEvent("Entry Like",articleParams);
        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL)
                .append(mPath)
                .append(entryId)
                .append(this.PATH_KMSAPI_LIKE);

        // The reply is parsed as a KMSEntriesList and passed through the shared list listener,
        // which may be null.
        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                if(listener != null) {
                    KMSEntriesList kmsEntriesList = new KMSEntriesList();
                    kmsEntriesList.initWithJson(response);
                    listener.onGetEntryListCompleted(kmsEntriesList);
                }
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                if(listener != null) {
                    listener.onGetEntryListFailed();
                }
            }
        });
    }


    /**
     * Mirrors like: it logs an "Entry Unlike" event first, then sends a GET to
     * .../kmsapi/entries/{id}/unlike, with the same null-listener handling.
     */
    public void unlike(String entryId, final OnGetEntryListListener listener){
        Map<String,String> articleParams = new HashMap<>();
        articleParams.put("entryId", entryId);
        FlurryAgent.logEvent("Entry Unlike",articleParams);
        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL)
                .append(mPath)
                .append(entryId)
                .append(this.PATH_KMSAPI_UNLIKE);

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                if(listener != null) {
                    KMSEntriesList kmsEntriesList = new KMSEntriesList();
                    kmsEntriesList.initWithJson(response);
                    listener.onGetEntryListCompleted(kmsEntriesList);
                }
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                if(listener != null) {
                    listener.onGetEntryListFailed();
                }
            }
        });
    }

    /**
     * Asks the Kaltura service whether the entry's live stream is on, using the AUTO playback
     * protocol. The answer arrives asynchronously through onCheckIsLiveListener, which must be
     * non-null.
     */
    public void checkIsEntryLive(KMSEntry entry, final OnCheckIsLiveListener onCheckIsLiveListener){
        Client client = KMS.getInstance(this.mContext).getClient();
        // The entry's player KS is put on the client before build(client) runs, so the built
        // request is created from a client that already carries it.
        client.setKs(entry.getEntryPlayerKs());
        LiveStreamService.IsLiveLiveStreamBuilder isLiveLiveStreamBuilder = LiveStreamService.isLive(entry.getId() , PlaybackProtocol.AUTO);
        isLiveLiveStreamBuilder.setCompletion(new OnCompletion<Response<Boolean>>() {
            @Override
            public void onComplete(Response<Boolean> response) {
                // A null result, such as one from an error response, is reported as not live, so
                // the listener always receives true or false and never null.
                if (response.results != null) {
                    if (response.results.booleanValue()){
                        onCheckIsLiveListener.onCheckIsLiveComplete(true);
                    }else{
                        onCheckIsLiveListener.onCheckIsLiveComplete(false);
                    }
                } else {
                    onCheckIsLiveListener.onCheckIsLiveComplete(false);
                }
            }
        });

        RequestElement<Boolean> isLiveRequest = isLiveLiveStreamBuilder.build(client);
        // Queueing returns immediately; the completion set above runs once the executor has the
        // response.
        mExecutor.queue(isLiveRequest);

    }

    /**
     * Sends a GET to .../kmsapi/entries/getUploadKs and parses the reply into a KMSKs for the
     * listener, which must be non-null.
     */
    public void getUploadKS(final onGetUploadKs listener){
        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL)
                .append(mPath)
                .append(this.PATH_KMSAPI_ENTRIES_UPLOAD_KS);

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                KMSKs kmsKs = new KMSKs();
                kmsKs.initWithJson(response);
                listener.onGetUploadKsCompleted(kmsKs);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                listener.onGetUploadKsFailed();
            }
        });
    }

    /**
     * Interface for the listener to be called when the get upload KS request has finished
     */
    public interface onGetUploadKs{
        void onGetUploadKsCompleted(KMSKs kmsKs);
        void onGetUploadKsFailed();
    }

    /**
     * Creates an entry with no media by sending a PUT to a URL such as
     * .../kmsapi/entries/add/?name=My+clip&token=<ks>&disclaimerApproval&adminTags=kmsnativeandroid.
     */
    public void addEmptyEntry(String entryName, String ks, boolean disclaimerApproval, final onAddEntryListener listener){
        String disclamerString = "";
        String encodedEntryName = "";
        if(disclaimerApproval){
            // Appended as a bare flag with no value, and only when approval is true.
            disclamerString = "&disclaimerApproval";
        }
        try {
            // URLEncoder turns spaces into '+' and escapes reserved characters, so "My clip"
            // becomes "My+clip".
            encodedEntryName = URLEncoder.encode(entryName, "utf-8");
        }catch (UnsupportedEncodingException ex){
            // UTF-8 is a charset every Java platform must support, so this generated name,
            // "android_upload_" plus the current epoch milliseconds, is not expected to be used.
            encodedEntryName = "android_upload_" + String.valueOf(Calendar.getInstance().getTimeInMillis());
        }
        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL)
                .append(mPath)
                .append(this.PATH_KMSAPI_ENTRIES_ADD).append("/")
                .append("?name=").append(encodedEntryName)
                .append("&token=").append(ks)
                .append(disclamerString)
                .append("&adminTags=kmsnativeandroid");

        executeUrl(url.toString(), Request.Method.PUT, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                KMSEntry kmsEntry = new KMSEntry();
                kmsEntry.initWithJson(response);
                listener.onAddEntryCompleted(kmsEntry);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                listener.onAddEntryFailed();
            }
        });
    }

    /**
     * Interface for the listener to be called when the add entry request has finished
     */
    public interface onAddEntryListener{
        void onAddEntryCompleted(KMSEntry kmsEntry);
        void onAddEntryFailed();
    }

    /**
     * Sends a POST with entry.toJson() as the body to .../kmsapi/entries/edit/{id}. When
     * acceptDisclaimer is true, ?disclaimer[Accepted]=true is added.
     */
    public void saveEntry(final KMSEntry entry, boolean acceptDisclaimer, final OnEntrySaveListener listener){
        StringBuilder url = new StringBuilder();
        String acceptDisclaimerParam = acceptDisclaimer ? "?disclaimer[Accepted]=true" : "";
        url.append(mKmsInstanceURL)
                .append(mPath)
                .append(this.PATH_KMSAPI_ENTRIES_EDIT).append("/")
                .append(entry.getId())
                .append(acceptDisclaimerParam);

        executeUrlWithJson(url.toString(), Request.Method.POST, entry.toJson(), new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                // The saved state comes back as a new KMSEntry built from the reply; the entry
                // passed in is left unchanged.
                KMSEntry responseEntry = new KMSEntry();
                responseEntry.initWithJson(response);
                listener.onEntrySaveCompleted(responseEntry);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                // Logs the VolleyError with its stack trace before reporting a plain failure.
                Log.e("TAG_ENTRIES_CONTROLLER", "onHttpRequestFailed : ", error);
                listener.onEntrySaveFailed();
            }
        });
    }

    public interface OnEntrySaveListener{
        void onEntrySaveCompleted(KMSEntry entry);
        void onEntrySaveFailed();
    }

    /**
     * Sends a DELETE to .../kmsapi/entries/{id}. Success carries no data, because the response
     * body is ignored.
     */
    public void deleteEntry(KMSEntry entry, final OnEntryDeleteListener listener){
        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL)
                .append(mPath)
                .append(entry.getId());
        executeUrl(url.toString(), Request.Method.DELETE, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                listener.onEntryDeleteCompleted();
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                Log.e("TAG_ENTRIES_CONTROLLER", "onHttpRequestFailed : ", error);
                listener.onEntryDeleteFailed();
            }
        });
    }

    public interface OnEntryDeleteListener {
        void onEntryDeleteCompleted();
        void onEntryDeleteFailed();
    }

    /**
     * Builds instance + /kmsapi/history + the filter's parameters, skipping mPath entirely. The
     * listener may be null, as in getEntryList.
     */
    public void getMyHistory(KMSFilter kmsFilter, final OnGetEntryListListener listener){
        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL)
                .append(this.PATH_KMSAPI_HISTORY)
                .append(kmsFilter.getUrlParams());

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                if(listener != null) {
                    KMSEntriesList kmsEntriesList = new KMSEntriesList();
                    kmsEntriesList.initWithJson(response);
                    listener.onGetEntryListCompleted(kmsEntriesList);
                }
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                if(listener != null) {
                    listener.onGetEntryListFailed();
                }
            }
        });
    }

    public interface OnCheckIsLiveListener{
        /**
         * Receives a boxed Boolean, but checkIsEntryLive only ever passes true or false.
         */
        void onCheckIsLiveComplete(Boolean isLive);
    }

}
