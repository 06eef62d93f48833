// Stand-in for the AndroidYouTubePlayer (v8) class PlayerConstants, written from this app's callers.
// The player's states and errors, as its listeners get them.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

public class PlayerConstants {

    public enum PlayerState {
        UNKNOWN,        // no state heard yet (a YouTubePlayerTracker's first state)
        VIDEO_CUED,     // a video is cued, not playing
        PLAYING,
        PAUSED,
        ENDED
    }

    public enum PlayerError {
        INVALID_PARAMETER_IN_REQUEST    // no video id was given
    }
}
