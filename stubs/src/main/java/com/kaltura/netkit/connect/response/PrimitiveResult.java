// Stand-in for the Kaltura netkit class PrimitiveResult, written from this app's callers.
// A single string result, such as the session token a SessionProvider hands over.
package com.kaltura.netkit.connect.response;

public class PrimitiveResult {

    private final String mResult;

    public PrimitiveResult(String result) {
        mResult = result;
    }

    public String getResult() {
        return mResult;
    }
}
