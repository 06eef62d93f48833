// Stand-in for the Kaltura client library interface RequestQueue, written from this app's callers.
// Sends built requests (APIOkRequestsExecutor is the one in use).
package com.kaltura.client;

import com.kaltura.client.utils.request.RequestElement;

public interface RequestQueue {

    void queue(RequestElement<?> request);
}
