// Stand-in for the player object that the AndroidYouTubePlayer (v8) YouTubePlayerView hands out, written from this
// app's callers. It plays nothing and opens nothing (no web view, no network): it keeps the cued video, the position
// in seconds (which runs with SystemClock.elapsedRealtime while playing), and the video's duration. It
// tells its listeners, on the main looper (so a listener added right after a call still hears of it): onReady once
// it is ready, onStateChange (VIDEO_CUED, PLAYING, PAUSED, ENDED), onVideoDuration when a video is cued, and
// onCurrentSecond when the position is set (cue, seek, pause, end) and every second while playing. YouTube cannot
// be asked for a video's length here, so a cued video's duration is 0 (unknown) and it plays on without an end.
// Cueing no video id is an error.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

class LocalYouTubePlayer implements YouTubePlayer {

    private static final long CURRENT_SECOND_INTERVAL_MS = 1000;

    /** A call to make on each listener. */
    private interface ListenerCall {
        void on(YouTubePlayerListener listener);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<YouTubePlayerListener> mListeners = new ArrayList<>();

    private String mVideoId;
    private float mDuration;
    private float mPosition;
    private long mPlayingSince;
    private boolean mIsPlaying;

    private final Runnable mEndReached = new Runnable() {
        @Override
        public void run() {
            mPosition = mDuration;
            mIsPlaying = false;
            cancelScheduled();
            tellCurrentSecond(mDuration);
            tellState(PlayerConstants.PlayerState.ENDED);
        }
    };

    private final Runnable mCurrentSecondTick = new Runnable() {
        @Override
        public void run() {
            tellCurrentSecond(getCurrentSecond());
            mMainHandler.postDelayed(this, CURRENT_SECOND_INTERVAL_MS);
        }
    };

    /** Made ready: the listeners hear onReady. */
    void ready() {
        tell(new ListenerCall() {
            @Override
            public void on(YouTubePlayerListener listener) {
                listener.onReady();
            }
        });
    }

    /** Let go: it stops and its listeners hear nothing more. */
    void release() {
        mIsPlaying = false;
        cancelScheduled();
        mListeners.clear();
    }

    @Override
    public void addListener(YouTubePlayerListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void cueVideo(String videoId, float startSeconds) {
        if (videoId == null || videoId.isEmpty()) {
            tell(new ListenerCall() {
                @Override
                public void on(YouTubePlayerListener listener) {
                    listener.onError(PlayerConstants.PlayerError.INVALID_PARAMETER_IN_REQUEST);
                }
            });
            return;
        }
        mIsPlaying = false;
        cancelScheduled();
        mVideoId = videoId;
        // The duration stays 0, so the video never ends here; the library reports the video's real
        // length from YouTube.
        mDuration = 0;
        mPosition = clamp(startSeconds);
        final float videoDuration = mDuration;
        tell(new ListenerCall() {
            @Override
            public void on(YouTubePlayerListener listener) {
                listener.onVideoDuration(videoDuration);
            }
        });
        tellCurrentSecond(mPosition);
        tellState(PlayerConstants.PlayerState.VIDEO_CUED);
    }

    @Override
    public void play() {
        if (mVideoId == null || mIsPlaying || (mDuration > 0 && mPosition >= mDuration)) {
            return;
        }
        mIsPlaying = true;
        mPlayingSince = SystemClock.elapsedRealtime();
        schedule();
        tellState(PlayerConstants.PlayerState.PLAYING);
    }

    @Override
    public void pause() {
        if (!mIsPlaying) {
            return;
        }
        mPosition = getCurrentSecond();
        mIsPlaying = false;
        cancelScheduled();
        tellCurrentSecond(mPosition);
        tellState(PlayerConstants.PlayerState.PAUSED);
    }

    /**
     * The volume is ignored in this stub, unlike the library, whose player sets the web player's
     * volume.
     */
    @Override
    public void setVolume(int volumePercent) {
    }

    @Override
    public void seekTo(float time) {
        if (mVideoId == null) {
            return;
        }
        mPosition = clamp(time);
        mPlayingSince = SystemClock.elapsedRealtime();
        schedule();
        tellCurrentSecond(mPosition);
    }

    private float getCurrentSecond() {
        if (!mIsPlaying) {
            return mPosition;
        }
        return clamp(mPosition + (SystemClock.elapsedRealtime() - mPlayingSince) / 1000f);
    }

    private float clamp(float second) {
        float clamped = Math.max(0, second);
        return mDuration > 0 ? Math.min(clamped, mDuration) : clamped;
    }

    /** While playing: the position told every second, and the end when the duration is known. */
    private void schedule() {
        cancelScheduled();
        if (!mIsPlaying) {
            return;
        }
        mMainHandler.postDelayed(mCurrentSecondTick, CURRENT_SECOND_INTERVAL_MS);
        if (mDuration > 0) {
            mMainHandler.postDelayed(mEndReached, (long) ((mDuration - getCurrentSecond()) * 1000));
        }
    }

    private void cancelScheduled() {
        mMainHandler.removeCallbacks(mCurrentSecondTick);
        mMainHandler.removeCallbacks(mEndReached);
    }

    private void tellState(final PlayerConstants.PlayerState state) {
        tell(new ListenerCall() {
            @Override
            public void on(YouTubePlayerListener listener) {
                listener.onStateChange(state);
            }
        });
    }

    private void tellCurrentSecond(final float second) {
        tell(new ListenerCall() {
            @Override
            public void on(YouTubePlayerListener listener) {
                listener.onCurrentSecond(second);
            }
        });
    }

    /** Makes the call on the listeners there are when it runs, on the main looper. */
    private void tell(final ListenerCall call) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (YouTubePlayerListener listener : new ArrayList<>(mListeners)) {
                    call.on(listener);
                }
            }
        });
    }
}
