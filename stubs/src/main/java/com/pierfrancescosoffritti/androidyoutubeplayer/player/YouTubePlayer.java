// Stand-in for the AndroidYouTubePlayer (v8) interface YouTubePlayer, written from this app's callers.
// The player that YouTubePlayerView.initialize hands to its YouTubePlayerInitListener. Times are in seconds.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

public interface YouTubePlayer {

    void addListener(YouTubePlayerListener listener);

    /** Gets the video ready to play from startSeconds, without playing it. */
    void cueVideo(String videoId, float startSeconds);

    void play();

    void pause();

    /** volumePercent: 0 to 100. */
    void setVolume(int volumePercent);

    void seekTo(float time);
}
