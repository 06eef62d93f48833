// Stand-in for the Kaltura PlayKit player itself, written from this app's callers (what PlayKitManager.loadPlayer
// gives before the plugins' decorators). It draws nothing and opens nothing: it keeps the prepared media, the
// position (which runs with SystemClock.elapsedRealtime while playing), the duration and whether it plays, and
// fires the PlayerEvents on its MessageBus. It reaches the end of a media whose duration is known.
package com.kaltura.playkit;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

class BasicPlayer implements Player, Player.Settings {

    private final MessageBus mMessageBus;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<PKPlugin> mPlugins = new ArrayList<>();
    private PKRequestParams.Adapter mContentRequestAdapter;

    private Uri mContentUrl;
    private long mDuration;
    private long mPosition;
    private long mPlayingSince;
    private boolean mIsPlaying;
    private boolean mWasPlayingBeforeApplicationPaused;
    private float mVolume = 1f;
    private String mSelectedTrackId;

    private final Runnable mEndReached = new Runnable() {
        @Override
        public void run() {
            mPosition = mDuration;
            mIsPlaying = false;
            fire(PlayerEvent.Type.ENDED);
        }
    };

    BasicPlayer(MessageBus messageBus) {
        mMessageBus = messageBus;
    }

    void addPlugin(PKPlugin plugin) {
        mPlugins.add(plugin);
    }

    @Override
    public Settings getSettings() {
        return this;
    }

    @Override
    public Settings setContentRequestAdapter(PKRequestParams.Adapter contentRequestAdapter) {
        mContentRequestAdapter = contentRequestAdapter;
        return this;
    }

    @Override
    public void prepare(PKMediaConfig mediaConfig) {
        cancelEnd();
        mIsPlaying = false;
        mDuration = 0;
        mPosition = 0;
        PKMediaEntry mediaEntry = mediaConfig.getMediaEntry();
        List<PKMediaSource> sources = mediaEntry != null ? mediaEntry.getSources() : null;
        if (sources == null || sources.isEmpty() || sources.get(0).getUrl() == null) {
            mContentUrl = null;
            fire(PlayerEvent.Type.ERROR);
            return;
        }
        PKRequestParams request = new PKRequestParams(Uri.parse(sources.get(0).getUrl()));
        if (mContentRequestAdapter != null) {
            request = mContentRequestAdapter.adapt(request);
        }
        mContentUrl = request.url;
        mDuration = mediaEntry.getDuration();
        mPosition = clamp(mediaConfig.getStartPosition());
        for (PKPlugin plugin : mPlugins) {
            plugin.onUpdateMedia(mediaConfig);
        }
        fire(PlayerEvent.Type.TRACKS_AVAILABLE);
        fire(PlayerEvent.Type.CAN_PLAY);
    }

    @Override
    public void play() {
        if (mContentUrl == null || mIsPlaying || (mDuration > 0 && mPosition >= mDuration)) {
            return;
        }
        mIsPlaying = true;
        mPlayingSince = SystemClock.elapsedRealtime();
        scheduleEnd();
        fire(PlayerEvent.Type.PLAY);
    }

    @Override
    public void pause() {
        if (!mIsPlaying) {
            return;
        }
        mPosition = getCurrentPosition();
        mIsPlaying = false;
        cancelEnd();
        fire(PlayerEvent.Type.PAUSE);
    }

    @Override
    public void replay() {
        seekTo(0);
        play();
    }

    @Override
    public void seekTo(long position) {
        if (mContentUrl == null) {
            return;
        }
        mPosition = clamp(position);
        mPlayingSince = SystemClock.elapsedRealtime();
        scheduleEnd();
        fire(PlayerEvent.Type.SEEKED);
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public long getCurrentPosition() {
        if (!mIsPlaying) {
            return mPosition;
        }
        return clamp(mPosition + SystemClock.elapsedRealtime() - mPlayingSince);
    }

    /** The whole prepared media is at hand. */
    @Override
    public long getBufferedPosition() {
        return mContentUrl == null ? 0 : mDuration;
    }

    @Override
    public boolean isPlaying() {
        return mIsPlaying;
    }

    @Override
    public void setVolume(float volume) {
        mVolume = volume;
    }

    @Override
    public void changeTrack(String uniqueId) {
        mSelectedTrackId = uniqueId;
    }

    @Override
    public void onApplicationPaused() {
        mWasPlayingBeforeApplicationPaused = mIsPlaying;
        pause();
        for (PKPlugin plugin : mPlugins) {
            plugin.onApplicationPaused();
        }
    }

    @Override
    public void onApplicationResumed() {
        for (PKPlugin plugin : mPlugins) {
            plugin.onApplicationResumed();
        }
        if (mWasPlayingBeforeApplicationPaused) {
            mWasPlayingBeforeApplicationPaused = false;
            play();
        }
    }

    @Override
    public void destroy() {
        cancelEnd();
        mIsPlaying = false;
        if (mContentUrl != null) {
            mContentUrl = null;
            fire(PlayerEvent.Type.STOPPED);
        }
        for (PKPlugin plugin : mPlugins) {
            plugin.onDestroy();
        }
        mPlugins.clear();
        mMessageBus.removeListeners();
    }

    @Override
    public void addEventListener(PKEvent.Listener listener, Enum<?>... events) {
        mMessageBus.listen(listener, events);
    }

    private long clamp(long position) {
        long clamped = Math.max(0, position);
        return mDuration > 0 ? Math.min(clamped, mDuration) : clamped;
    }

    private void scheduleEnd() {
        cancelEnd();
        if (mIsPlaying && mDuration > 0) {
            mMainHandler.postDelayed(mEndReached, mDuration - getCurrentPosition());
        }
    }

    private void cancelEnd() {
        mMainHandler.removeCallbacks(mEndReached);
    }

    private void fire(PlayerEvent.Type type) {
        mMessageBus.post(new PlayerEvent(type));
    }
}
