// Stand-in for the AndroidYouTubePlayer (v8) interface YouTubePlayerInitListener, written from this app's callers.
// Gets the player once YouTubePlayerView.initialize has made it.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;

public interface YouTubePlayerInitListener {

    void onInitSuccess(YouTubePlayer youTubePlayer);
}
