// Stand-in for the AndroidYouTubePlayer (v8) class YouTubePlayerTracker, written from this app's callers.
// A listener that keeps the last state, current second and video duration its player told it.
package com.pierfrancescosoffritti.androidyoutubeplayer.utils;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

public class YouTubePlayerTracker extends AbstractYouTubePlayerListener {

    private PlayerConstants.PlayerState mState = PlayerConstants.PlayerState.UNKNOWN;
    private float mCurrentSecond;
    private float mVideoDuration;

    @Override
    public void onStateChange(PlayerConstants.PlayerState state) {
        mState = state;
    }

    @Override
    public void onCurrentSecond(float second) {
        mCurrentSecond = second;
    }

    @Override
    public void onVideoDuration(float duration) {
        mVideoDuration = duration;
    }

    public PlayerConstants.PlayerState getState() {
        return mState;
    }

    public float getCurrentSecond() {
        return mCurrentSecond;
    }

    public float getVideoDuration() {
        return mVideoDuration;
    }
}
