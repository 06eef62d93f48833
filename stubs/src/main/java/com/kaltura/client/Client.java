// Stand-in for the Kaltura client library class Client, written from this app's callers.
// It holds the Configuration (endpoint) and the session (ks) that RequestBuilder.build(Client) puts in a request.
package com.kaltura.client;

public class Client {

    private Configuration mConfiguration;
    private String mKs;

    public Client(Configuration configuration) {
        mConfiguration = configuration;
    }

    public void setConnectionConfiguration(Configuration configuration) {
        mConfiguration = configuration;
    }

    public Configuration getConnectionConfiguration() {
        return mConfiguration;
    }

    public void setKs(String ks) {
        mKs = ks;
    }

    public String getKs() {
        return mKs;
    }
}
