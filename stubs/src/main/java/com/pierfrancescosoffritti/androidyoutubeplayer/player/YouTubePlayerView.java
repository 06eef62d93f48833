// Stand-in for the AndroidYouTubePlayer (v8) view YouTubePlayerView, written from this app's callers.
// An empty FrameLayout (it draws no video): initialize hands a new player (see LocalYouTubePlayer) to the init
// listener on the main looper, and lets the view's previous player go; the player then tells its listeners onReady.
// It keeps whether it is full screen, telling its full-screen listeners when that changes, and hands out a player UI
// controller that shows and hides nothing (it draws no controls). handleNetworkEvents is taken and unused (nothing
// here goes to the network).
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final PlayerUIController mPlayerUIController = new PlayerUIController();
    private final List<YouTubePlayerFullScreenListener> mFullScreenListeners = new ArrayList<>();
    private LocalYouTubePlayer mPlayer;
    private boolean mIsFullScreen;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(final YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        final LocalYouTubePlayer player = new LocalYouTubePlayer();
        mPlayer = player;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayer == player) {
                    initListener.onInitSuccess(player);
                    player.ready();
                }
            }
        });
    }

    public void addFullScreenListener(YouTubePlayerFullScreenListener fullScreenListener) {
        mFullScreenListeners.add(fullScreenListener);
    }

    public void enterFullScreen() {
        if (mIsFullScreen) {
            return;
        }
        // Only the flag changes here; the library's view also resizes itself to fill its parent.
        mIsFullScreen = true;
        for (YouTubePlayerFullScreenListener listener : new ArrayList<>(mFullScreenListeners)) {
            listener.onYouTubePlayerEnterFullScreen();
        }
    }

    public void exitFullScreen() {
        if (!mIsFullScreen) {
            return;
        }
        mIsFullScreen = false;
        for (YouTubePlayerFullScreenListener listener : new ArrayList<>(mFullScreenListeners)) {
            listener.onYouTubePlayerExitFullScreen();
        }
    }

    public PlayerUIController getPlayerUIController() {
        return mPlayerUIController;
    }
}
