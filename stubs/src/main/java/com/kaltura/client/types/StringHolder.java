// Stand-in for the Kaltura client library class StringHolder, written from this app's callers.
package com.kaltura.client.types;

public class StringHolder extends ApiObject {

    public String getValue() {
        return getString("value");
    }
}
