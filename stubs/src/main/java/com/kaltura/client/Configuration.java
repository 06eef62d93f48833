// Stand-in for the Kaltura client library class Configuration, written from this app's callers.
package com.kaltura.client;

public class Configuration {

    private String mEndpoint;

    public void setEndpoint(String endpoint) {
        mEndpoint = endpoint;
    }

    public String getEndpoint() {
        return mEndpoint;
    }
}
