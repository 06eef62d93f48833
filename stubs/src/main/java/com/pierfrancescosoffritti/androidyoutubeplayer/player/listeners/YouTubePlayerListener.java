// Stand-in for the AndroidYouTubePlayer (v8) interface YouTubePlayerListener, written from this app's callers.
// What a YouTubePlayer tells its listeners (see YouTubePlayer.addListener). Times are in seconds.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;

public interface YouTubePlayerListener {

    /** The player is ready to take calls. */
    void onReady();

    void onStateChange(PlayerConstants.PlayerState state);

    void onError(PlayerConstants.PlayerError error);

    void onCurrentSecond(float second);

    /** The cued video's duration, 0 when unknown. */
    void onVideoDuration(float duration);
}
