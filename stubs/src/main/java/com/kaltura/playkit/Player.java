// Stand-in for the Kaltura PlayKit interface Player, written from this app's callers.
// Positions and durations are in milliseconds. PlayKitManager.loadPlayer gives one.
package com.kaltura.playkit;

public interface Player {

    /** The player's settings. */
    interface Settings {
        /** The adapter every content URL goes through before the player opens it. */
        Settings setContentRequestAdapter(PKRequestParams.Adapter contentRequestAdapter);
    }

    Settings getSettings();

    void prepare(PKMediaConfig mediaConfig);

    void play();

    void pause();

    void replay();

    void seekTo(long position);

    long getDuration();

    long getCurrentPosition();

    long getBufferedPosition();

    boolean isPlaying();

    void setVolume(float volume);

    void changeTrack(String uniqueId);

    void onApplicationPaused();

    void onApplicationResumed();

    void destroy();

    void addEventListener(PKEvent.Listener listener, Enum<?>... events);
}
