package com.evvania.ikea.kmsapplication.playkit.localplayer;

/**
 * One track the user can choose in the tracks dialog: the player's unique id of the track and its description.
 */
public class TrackItem {

    /**
     * The id names the track to the player; the description is the text listed for it.
     */
    private final String mUniqueId;
    private final String mTrackDescription;

    public TrackItem(String uniqueId, String trackDescription) {
        mUniqueId = uniqueId;
        mTrackDescription = trackDescription;
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    public String getTrackDescription() {
        return mTrackDescription;
    }
}
