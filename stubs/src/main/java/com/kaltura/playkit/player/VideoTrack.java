// Stand-in for the Kaltura PlayKit class VideoTrack, written from this app's callers.
// A video track of the prepared media, one the player can switch to with Player.changeTrack(getUniqueId()).
package com.kaltura.playkit.player;

public class VideoTrack extends BaseTrack {

    private final long mBitrate;

    /** bitrate in bits per second, -1 when unknown; adaptive: the track picks its quality by itself. */
    public VideoTrack(String uniqueId, long bitrate, boolean isAdaptive) {
        super(uniqueId, isAdaptive);
        mBitrate = bitrate;
    }

    public long getBitrate() {
        return mBitrate;
    }
}
