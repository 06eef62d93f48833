// Stand-in for the Kaltura PlayKit cast plugin class CastAdInfoParser, written from this app's callers.
// Tells the cast framework, from the receiver's media status, whether an ad plays and where the ad breaks are.
package com.kaltura.playkit.plugins.googlecast;

import com.google.android.gms.cast.AdBreakInfo;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

public class CastAdInfoParser implements RemoteMediaClient.ParseAdsInfoCallback {

    @Override
    public boolean parseIsPlayingAdFromMediaStatus(MediaStatus mediaStatus) {
        return mediaStatus != null && mediaStatus.isPlayingAd();
    }

    @Override
    public List<AdBreakInfo> parseAdBreaksFromMediaStatus(MediaStatus mediaStatus) {
        MediaInfo mediaInfo = mediaStatus != null ? mediaStatus.getMediaInfo() : null;
        List<AdBreakInfo> adBreaks = mediaInfo != null ? mediaInfo.getAdBreaks() : null;
        return adBreaks != null ? adBreaks : new ArrayList<AdBreakInfo>();
    }
}
