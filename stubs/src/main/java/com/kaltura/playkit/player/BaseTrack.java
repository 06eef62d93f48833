// Stand-in for the Kaltura PlayKit class BaseTrack, written from this app's callers.
// What every track of the prepared media has: the id that Player.changeTrack takes, and whether it is adaptive
// (picks its quality by itself).
package com.kaltura.playkit.player;

public class BaseTrack {

    private final String mUniqueId;
    private final boolean mIsAdaptive;

    BaseTrack(String uniqueId, boolean isAdaptive) {
        mUniqueId = uniqueId;
        mIsAdaptive = isAdaptive;
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    public boolean isAdaptive() {
        return mIsAdaptive;
    }
}
