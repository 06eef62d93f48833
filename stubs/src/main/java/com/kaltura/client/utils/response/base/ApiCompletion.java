// Stand-in for the Kaltura client library interface ApiCompletion, written from this app's callers.
package com.kaltura.client.utils.response.base;

import com.kaltura.client.utils.response.OnCompletion;

public interface ApiCompletion<T> extends OnCompletion<Response<T>> {
}
