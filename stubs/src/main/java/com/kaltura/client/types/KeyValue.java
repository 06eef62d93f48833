// Stand-in for the Kaltura client library class KeyValue, written from this app's callers.
package com.kaltura.client.types;

public class KeyValue extends ApiObject {

    public String getKey() {
        return getString("key");
    }

    public String getValue() {
        return getString("value");
    }
}
