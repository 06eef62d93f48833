// Stand-in for the AndroidYouTubePlayer (v8) class PlayerUIController, written from this app's callers.
// Which parts of a YouTubePlayerView's player controls are shown. The stand-in view draws no controls, so there is
// nothing to show or hide.
package com.pierfrancescosoffritti.androidyoutubeplayer.ui;

public class PlayerUIController {

    /**
     * Every show method does nothing here, unlike the library, where each one shows or hides that
     * control.
     */
    public void showBufferingProgress(boolean show) {
    }

    public void showPlayPauseButton(boolean show) {
    }

    public void showVideoTitle(boolean show) {
    }

    public void showDuration(boolean show) {
    }

    public void showYouTubeButton(boolean show) {
    }

    public void showSeekBar(boolean show) {
    }

    public void showCurrentTime(boolean show) {
    }

    public void showFullscreenButton(boolean show) {
    }
}
