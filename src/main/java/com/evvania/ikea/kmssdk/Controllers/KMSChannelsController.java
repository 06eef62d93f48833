package com.evvania.ikea.kmssdk.Controllers;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.evvania.ikea.kmssdk.Models.KMSChannel;
import com.evvania.ikea.kmssdk.Models.KMSUrlParamsBuilder;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSChannelsList;

import org.json.JSONObject;

/**
 * Controller for managing calls regarding KMS Channels
 */

public class KMSChannelsController extends KMSBaseController {

    private final String CHANNEL_CONTROLLER_TAG = "Channel Controller";

    /**
     * Paths are appended to mKmsInstanceURL. With the subscribe paths they form URLs such as
     * /kmsapi/channels/{id}/subscribe/.
     */
    private final String PATH_KMSAPI_CHANNELS = "/kmsapi/channels/";
    /**
     * Resolves to /kmsapi/channels/myChannels.
     */
    private final String PATH_KMSAPI_MY_CHANNELS = PATH_KMSAPI_CHANNELS + "myChannels";

    private final String PATH_KMSAPI_SUBSCRIBE = "/subscribe/";
    private final String PATH_KMSAPI_UNSUBSCRIBE = "/unsubscribe/";

    public KMSChannelsController(Context context, String kmsInstanceUrl, String kmsOriginalUrl) {
        super(context, kmsInstanceUrl, kmsOriginalUrl);
    }

    /**
     * Interface that defines what methods the activities/fragments should implement in order to get the response from
     * get Channel call
     */
    public interface OnGetChannelsListener {

        /**
         * Method to implement in order to get the response from the service
         *
         * @param channel - KMSChannel object
         */
        void onGetChannelCompleted(KMSChannel channel);

        void onGetChannelFailed();
    }

    /**
     * Interface that defines what methods the activities/fragments should implement in order to get the response from
     * get Channels call
     */
    public interface OnGetChannelListListener {

        /**
         * Method to implement in order to get the response from get Channels call
         *
         * @param channels
         */
        void onGetChannelListCompleted(KMSChannelsList channels);

        void onGetChannelListFailed();
    }

    /**
     * Fetches one channel at /kmsapi/channels/{id} followed by the built parameters. urlParams
     * must not be null, because its parameters are appended to the URL.
     */
    public void getChannel(final String id, KMSUrlParamsBuilder urlParams, final OnGetChannelsListener listener) {

        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL).append(PATH_KMSAPI_CHANNELS).append(id).append(urlParams.getUrlParams());

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {

            @Override
            public void onHttpRequestCompleted(JSONObject jsonResponse) {

                KMSChannel response = new KMSChannel();
                // jsonResponse is null when the server sent an empty body, and it is passed to
                // initWithJson as is.
                response.initWithJson(jsonResponse);
                listener.onGetChannelCompleted(response);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                listener.onGetChannelFailed();
            }
        });
    }


    /**
     * Gets  all Channels for current KMS
     *
     * @param urlParams        The parameters to be incorporated in call URL
     * @param channelsListener The listener the method to call when the http request is complete
     */
    public void getChannelsList(KMSUrlParamsBuilder urlParams, final OnGetChannelListListener channelsListener) {

        // A bare array returned by the server arrives here wrapped under the "objects" key.
        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL).append(PATH_KMSAPI_CHANNELS).append(urlParams.getUrlParams());

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {

            @Override
            public void onHttpRequestCompleted(JSONObject jsonResponse) {

                KMSChannelsList response = new KMSChannelsList();
                response.initWithJson(jsonResponse);
                channelsListener.onGetChannelListCompleted(response);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                channelsListener.onGetChannelListFailed();
            }
        });
    }

    /**
     * Subscribe an user to given channel
     *
     * @param id
     */
    public void subscribeAction(final String id) {

        // The subscribe request is sent as a GET, and its result is only logged. Callers get no
        // success or failure signal.
        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL).append(PATH_KMSAPI_CHANNELS).append(id).append(PATH_KMSAPI_SUBSCRIBE);

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {

            @Override
            public void onHttpRequestCompleted(JSONObject jsonResponse) {
                Log.d(CHANNEL_CONTROLLER_TAG, "onHttpRequestCompleted(): ");
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                Log.d(CHANNEL_CONTROLLER_TAG, "onHttpRequestFailed(): ");
            }
        });
    }

    /**
     * Unsubscribe an user to given channel
     *
     * @param id
     */
    public void unsubscribeAction(final String id) {
        // Same as subscribeAction but with the unsubscribe path. The outcome is only logged.
        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL).append(PATH_KMSAPI_CHANNELS).append(id).append(PATH_KMSAPI_UNSUBSCRIBE);

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject jsonResponse) {
                Log.d(CHANNEL_CONTROLLER_TAG, "onHttpRequestCompleted(): ");
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                Log.d(CHANNEL_CONTROLLER_TAG, "onHttpRequestFailed(): ");
            }
        });
    }

    /**
     * Gets my channels for the current user.
     *
     * @param urlParams
     * @param channelsListener
     */
    public void getMyChannelsList(KMSUrlParamsBuilder urlParams, final OnGetChannelListListener channelsListener) {

        StringBuilder url = new StringBuilder();
        // Same response handling as getChannelsList, but against the myChannels path.
        url.append(mKmsInstanceURL).append(PATH_KMSAPI_MY_CHANNELS).append(urlParams.getUrlParams());

        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {

            @Override
            public void onHttpRequestCompleted(JSONObject jsonResponse) {

                KMSChannelsList response = new KMSChannelsList();
                response.initWithJson(jsonResponse);
                channelsListener.onGetChannelListCompleted(response);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                channelsListener.onGetChannelListFailed();
            }
        });
    }

}
