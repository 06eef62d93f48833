// Stand-in for the Kaltura PlayKit player itself, written from this app's callers (what PlayKitManager.loadPlayer
// gives before the plugins' decorators). It draws nothing and opens nothing: it keeps the prepared media, the
// position (which runs with SystemClock.elapsedRealtime while playing), the duration and whether it plays, and
// fires the PlayerEvents on its MessageBus. It reaches the end of a media whose duration is known. It plays the
// media's source of the preferred format (else its first source); its tracks are one video track per source (of the
// source's bitrate; an HLS source's track adaptive), the played one selected, a text track per language of the
// media's captions, the first selected, and no audio tracks. changeTrack plays another video track's source from the
// same position (it shows no captions, so a text track changes nothing). The position runs at the playback rate.
package com.kaltura.playkit;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.kaltura.playkit.player.AudioTrack;
import com.kaltura.playkit.player.PKTracks;
import com.kaltura.playkit.player.TextTrack;
import com.kaltura.playkit.player.VideoTrack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BasicPlayer implements Player, Player.Settings {

    private final MessageBus mMessageBus;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, PKPlugin> mPlugins = new LinkedHashMap<>();
    private PKRequestParams.Adapter mContentRequestAdapter;
    private PKMediaFormat mPreferredMediaFormat;

    private Uri mContentUrl;
    private long mDuration;
    private long mPosition;
    private long mPlayingSince;
    private boolean mIsPlaying;
    private boolean mWasPlayingBeforeApplicationPaused;
    private float mPlaybackRate = 1f;
    private List<PKMediaSource> mSources;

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

    void addPlugin(String name, PKPlugin plugin) {
        mPlugins.put(name, plugin);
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
    public Settings setPreferredMediaFormat(PKMediaFormat preferredMediaFormat) {
        mPreferredMediaFormat = preferredMediaFormat;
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
        int sourceIndex = sources != null ? preferredSourceIndex(sources) : -1;
        if (sourceIndex < 0 || sources.get(sourceIndex).getUrl() == null) {
            mContentUrl = null;
            fire(PlayerEvent.Type.ERROR);
            return;
        }
        mSources = sources;
        mContentUrl = contentUrl(sources.get(sourceIndex));
        mDuration = mediaEntry.getDuration();
        mPosition = clamp(mediaConfig.getStartPosition());
        for (PKPlugin plugin : mPlugins.values()) {
            plugin.onUpdateMedia(mediaConfig);
        }
        List<VideoTrack> videoTracks = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            videoTracks.add(new VideoTrack("Video:" + i, sources.get(i).getBitrate(),
                    sources.get(i).getMediaFormat() == PKMediaFormat.hls));
        }
        List<TextTrack> textTracks = new ArrayList<>();
        for (String language : mediaEntry.getCaptionLanguages()) {
            textTracks.add(new TextTrack("Text:" + language, language, false));
        }
        mMessageBus.post(new PlayerEvent.TracksAvailable(new PKTracks(videoTracks, new ArrayList<AudioTrack>(),
                textTracks, sourceIndex, 0, 0)));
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
        // Only PLAY is fired in this stub. PlayKit's player also fires PLAYING once playback
        // actually starts.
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

    /** Lets the prepared media go: nothing is prepared any more, as after a prepare that failed. */
    @Override
    public void stop() {
        cancelEnd();
        mIsPlaying = false;
        if (mContentUrl != null) {
            mContentUrl = null;
            mDuration = 0;
            mPosition = 0;
            fire(PlayerEvent.Type.STOPPED);
        }
    }

    @Override
    public void seekTo(long position) {
        if (mContentUrl == null) {
            return;
        }
        mPosition = clamp(position);
        mPlayingSince = SystemClock.elapsedRealtime();
        scheduleEnd();
        // Only SEEKED is fired in this stub. PlayKit's player fires SEEKING when the seek starts
        // and SEEKED once it completes.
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
        return clamp(mPosition + (long) ((SystemClock.elapsedRealtime() - mPlayingSince) * mPlaybackRate));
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

    /**
     * In this stub the volume is ignored, unlike PlayKit's player, which applies it to the
     * playback's audio.
     */
    @Override
    public void setVolume(float volume) {
    }

    @Override
    public void setPlaybackRate(float rate) {
        mPosition = getCurrentPosition();
        mPlayingSince = SystemClock.elapsedRealtime();
        mPlaybackRate = rate;
        scheduleEnd();
    }

    @Override
    public void changeTrack(String uniqueId) {
        if (mContentUrl == null) {
            return;
        }
        // a text track changes nothing here: no captions are shown
        if (uniqueId.startsWith("Video:")) {
            mContentUrl = contentUrl(mSources.get(Integer.parseInt(uniqueId.substring("Video:".length()))));
        }
    }

    @Override
    public void updatePluginConfig(String pluginName, Object config) {
        PKPlugin plugin = mPlugins.get(pluginName);
        if (plugin != null) {
            plugin.onUpdateConfig(config);
        }
    }

    @Override
    public void onApplicationPaused() {
        mWasPlayingBeforeApplicationPaused = mIsPlaying;
        pause();
        for (PKPlugin plugin : mPlugins.values()) {
            plugin.onApplicationPaused();
        }
    }

    @Override
    public void onApplicationResumed() {
        for (PKPlugin plugin : mPlugins.values()) {
            plugin.onApplicationResumed();
        }
        if (mWasPlayingBeforeApplicationPaused) {
            mWasPlayingBeforeApplicationPaused = false;
            play();
        }
    }

    @Override
    public void destroy() {
        stop();
        for (PKPlugin plugin : mPlugins.values()) {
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

    /** The URL the source is played from, as the content request adapter makes it. */
    private Uri contentUrl(PKMediaSource source) {
        PKRequestParams request = new PKRequestParams(Uri.parse(source.getUrl()));
        return mContentRequestAdapter != null ? mContentRequestAdapter.adapt(request).url : request.url;
    }

    /** The first source of the preferred format, else the first source; -1 when there is none. */
    private int preferredSourceIndex(List<PKMediaSource> sources) {
        for (int i = 0; i < sources.size(); i++) {
            if (mPreferredMediaFormat != null && sources.get(i).getMediaFormat() == mPreferredMediaFormat) {
                return i;
            }
        }
        return sources.isEmpty() ? -1 : 0;
    }

    private void scheduleEnd() {
        cancelEnd();
        if (mIsPlaying && mDuration > 0 && mPlaybackRate > 0) {
            mMainHandler.postDelayed(mEndReached, (long) ((mDuration - getCurrentPosition()) / mPlaybackRate));
        }
    }

    private void cancelEnd() {
        mMainHandler.removeCallbacks(mEndReached);
    }

    private void fire(PlayerEvent.Type type) {
        mMessageBus.post(new PlayerEvent(type));
    }
}
