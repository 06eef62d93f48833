/*
 * Fetches one playlist or a filtered list of playlists from the KMS API and turns the JSON reply
 * into KMSPlaylist or KMSPlaylistList models. Both methods build a URL from the instance URL, the
 * playlists path and query parameters. They hand it to the base class's executeUrl and report
 * through a listener with one success and one failure method.
 */
package com.evvania.ikea.kmssdk.Controllers;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.KMSPlaylist;
import com.evvania.ikea.kmssdk.Models.KMSUrlParamsBuilder;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSPlaylistList;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class KMSPlaylistsController extends KMSBaseController {
    private static final String PLAYLISTS_CONTROLLER_TAG = "PLAYLISTS";
    private final String PATH_KMSAPI_PLAYLISTS = "/kmsapi/playlists/";

    public KMSPlaylistsController(Context context, String apiUrl, String cookie) {
        super(context, apiUrl, cookie);
    }

    /**
     * Description: get a playlist and return it through the listener.
     */
    public void getPlaylist(String playlistId, KMSUrlParamsBuilder builder, final OnGetPlaylistListener listener) {
        // The playlist id goes into the path without encoding, and the builder's parameters are
        // appended as returned; builder must not be null.
        String url = mKmsInstanceURL + PATH_KMSAPI_PLAYLISTS + playlistId + builder.getUrlParams();
        // 0 matches Volley's Request.Method.GET.
        int httpMethod = 0;

        executeUrl(url, httpMethod, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                KMSPlaylist playlistObject = new KMSPlaylist();
                // No validation happens here; whatever initWithJson builds is passed to the
                // listener.
                playlistObject.initWithJson(response);
                listener.onGetPlaylistCompleted(playlistObject);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                listener.onGetPlaylistFailed();
            }
        });
    }

    /**
     * Description: Get a list of playlists.
     *
     */

    public void getPlaylistsList(final OnGetPlaylistListListener listener, KMSFilter filter) {
        Log.d(PLAYLISTS_CONTROLLER_TAG, mKmsInstanceURL + PATH_KMSAPI_PLAYLISTS + filter.getUrlParams());

        // The path ends with a slash, so the filter's parameters follow it directly; filter must
        // not be null.
        String url = mKmsInstanceURL + PATH_KMSAPI_PLAYLISTS + filter.getUrlParams();
        int httpMethod = 0;
        executeUrl(url, httpMethod, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                KMSPlaylistList playlistListObject = new KMSPlaylistList();
                playlistListObject.initWithJson(response);
                listener.onGetPlaylistListCompleted(playlistListObject);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                listener.onGetPlaylistListFailed();
            }
        });
    }

    public interface OnGetPlaylistListener {
        void onGetPlaylistCompleted(KMSPlaylist kmsPlaylist);

        void onGetPlaylistFailed();
    }

    public interface OnGetPlaylistListListener {
        void onGetPlaylistListCompleted(KMSPlaylistList kmsPlaylistList);

        void onGetPlaylistListFailed();
    }
}
