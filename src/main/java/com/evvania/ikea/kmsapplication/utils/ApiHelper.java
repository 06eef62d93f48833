/*
 * Holds one shared Kaltura Client and queues built requests on the library's executor, alongside
 * static host values that callers read and set.
 */
package com.evvania.ikea.kmsapplication.utils;

import android.text.TextUtils;

import com.kaltura.client.APIOkRequestsExecutor;
import com.kaltura.client.Client;
import com.kaltura.client.Configuration;
import com.kaltura.client.RequestQueue;
import com.kaltura.client.utils.request.RequestBuilder;
import com.evvania.ikea.kmssdk.KMS;

public class ApiHelper {
    private static String host;
    private static String cdnHost;
    private static Client client;

    public static String getHost() {
        return host;
    }

    public static void setHost(String host) {
        ApiHelper.host = host;
    }

    public static String getCdnHost() {
        return cdnHost;
    }

    public static void setCdnHost(String cdnHost) {
        ApiHelper.cdnHost = cdnHost;
    }

    public static Client getClient(String ks) {
        // Created once, on the first call; the endpoint comes from the KMS service URL at that
        // moment and also overwrites host, so later changes to the config or to setHost do not
        // reach the client.
        if (client == null) {
            host = KMS.getInstance(null).getConfig().getServiceUrl();
            Configuration configuration = new Configuration();
            configuration.setConnectTimeout(10000);
            configuration.setEndpoint(host);
            client = new Client(configuration);
        }
        // A null or empty ks leaves the previously set ks on the shared client, so a call without
        // ks reuses the last one.
        if (!TextUtils.isEmpty(ks)) {
            client.setKs(ks);
        }
        return client;
    }

    public static RequestQueue getRequestQueue() {
        return APIOkRequestsExecutor.getExecutor();
    }
    public static void execute(RequestBuilder builder, String ks){
        // Builds the request against the shared client, applying ks first, then queues it.
        getRequestQueue().queue(builder.build(getClient(ks)));
    }
}
