// Stand-in for the Kaltura PlayKit class PKRequestParams, written from this app's callers.
// A request the player is about to make (its URL), as a request adapter sees it.
package com.kaltura.playkit;

import android.net.Uri;

public class PKRequestParams {

    /** Changes a request before the player makes it (see Player.Settings.setContentRequestAdapter). */
    public interface Adapter {
        PKRequestParams adapt(PKRequestParams requestParams);
    }

    public final Uri url;

    public PKRequestParams(Uri url) {
        this.url = url;
    }
}
