// Stand-in for the Kaltura client library class Configuration, written from this app's callers.
// The media API's endpoint, and how long to wait for a connection to it (milliseconds, 0 for the default).
package com.kaltura.client;

public class Configuration {

    private String mEndpoint;
    private int mConnectTimeout;

    public void setEndpoint(String endpoint) {
        mEndpoint = endpoint;
    }

    public String getEndpoint() {
        return mEndpoint;
    }

    public void setConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }
}
