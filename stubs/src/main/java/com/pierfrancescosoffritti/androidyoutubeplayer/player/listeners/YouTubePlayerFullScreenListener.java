// Stand-in for the AndroidYouTubePlayer (v8) interface YouTubePlayerFullScreenListener, written from this app's
// callers. Told when a YouTubePlayerView enters or leaves full screen.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

public interface YouTubePlayerFullScreenListener {

    void onYouTubePlayerEnterFullScreen();

    void onYouTubePlayerExitFullScreen();
}
