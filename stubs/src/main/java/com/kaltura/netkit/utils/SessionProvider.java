// Stand-in for the Kaltura netkit interface SessionProvider, written from this app's callers.
// What a media provider asks for before it calls the media API: where the API is, the session (ks), the partner.
package com.kaltura.netkit.utils;

import com.kaltura.netkit.connect.response.PrimitiveResult;

public interface SessionProvider {

    String baseUrl();

    void getSessionToken(OnCompletion<PrimitiveResult> completion);

    int partnerId();
}
