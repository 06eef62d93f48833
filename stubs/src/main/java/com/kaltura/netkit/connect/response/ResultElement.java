// Stand-in for the Kaltura netkit class ResultElement, written from this app's callers.
// The outcome of a load: either the response or the error that kept it from coming.
package com.kaltura.netkit.connect.response;

import com.kaltura.netkit.utils.ErrorElement;

public class ResultElement<T> {

    private final T mResponse;
    private final ErrorElement mError;

    public ResultElement(T response) {
        mResponse = response;
        mError = null;
    }

    public ResultElement(ErrorElement error) {
        mResponse = null;
        mError = error;
    }

    public boolean isSuccess() {
        return mError == null;
    }

    public T getResponse() {
        return mResponse;
    }

    public ErrorElement getError() {
        return mError;
    }
}
