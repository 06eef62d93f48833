// Stand-in for the Kaltura PlayKit class TextTrack, written from this app's callers.
// A text (caption) track of the prepared media, in one language, that Player.changeTrack(getUniqueId()) switches to.
package com.kaltura.playkit.player;

public class TextTrack extends BaseTrack {

    private final String mLanguage;

    public TextTrack(String uniqueId, String language, boolean isAdaptive) {
        super(uniqueId, isAdaptive);
        mLanguage = language;
    }

    public String getLanguage() {
        return mLanguage;
    }
}
