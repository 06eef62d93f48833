// Stand-in for the Kaltura PlayKit class AudioTrack, written from this app's callers.
// An audio track of the prepared media, in one language, that Player.changeTrack(getUniqueId()) switches to.
package com.kaltura.playkit.player;

public class AudioTrack extends BaseTrack {

    private final String mLanguage;

    public AudioTrack(String uniqueId, String language, boolean isAdaptive) {
        super(uniqueId, isAdaptive);
        mLanguage = language;
    }

    public String getLanguage() {
        return mLanguage;
    }
}
