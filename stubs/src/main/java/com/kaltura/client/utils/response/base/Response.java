// Stand-in for the Kaltura client library class Response, written from this app's callers.
// Either results (the call's result) or error (the server's error, or what went wrong on the way) is set.
package com.kaltura.client.utils.response.base;

public class Response<T> {

    public final T results;
    public final Exception error;

    public Response(T results, Exception error) {
        this.results = results;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }
}
