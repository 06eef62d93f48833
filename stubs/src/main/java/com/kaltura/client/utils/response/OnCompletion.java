// Stand-in for the Kaltura client library interface OnCompletion, written from this app's callers.
package com.kaltura.client.utils.response;

public interface OnCompletion<T> {

    void onComplete(T response);
}
