// Stand-in for the Kaltura PlayKit class KalturaPlaybackRequestAdapter, written from this app's callers.
// Installed on a player, it adds the app's referrer to every http(s) content URL the player opens.
package com.kaltura.playkit.plugins.playback;

import android.net.Uri;

import com.kaltura.playkit.PKRequestParams;
import com.kaltura.playkit.Player;

public class KalturaPlaybackRequestAdapter implements PKRequestParams.Adapter {

    private final String mReferrer;

    private KalturaPlaybackRequestAdapter(String referrer) {
        mReferrer = referrer;
    }

    public static void install(Player player, String referrer) {
        player.getSettings().setContentRequestAdapter(new KalturaPlaybackRequestAdapter(referrer));
    }

    @Override
    public PKRequestParams adapt(PKRequestParams requestParams) {
        Uri url = requestParams.url;
        if (mReferrer == null || !("http".equals(url.getScheme()) || "https".equals(url.getScheme()))) {
            return requestParams;
        }
        return new PKRequestParams(url.buildUpon().appendQueryParameter("referrer", mReferrer).build());
    }
}
