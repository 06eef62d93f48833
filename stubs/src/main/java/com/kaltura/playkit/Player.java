// Stand-in for the Kaltura PlayKit interface Player, written from this app's callers.
// Positions and durations are in milliseconds. PlayKitManager.loadPlayer gives one.
package com.kaltura.playkit;

public interface Player {

    /** The player's settings. */
    interface Settings {
        /** The adapter every content URL goes through before the player opens it. */
        Settings setContentRequestAdapter(PKRequestParams.Adapter contentRequestAdapter);

        /** The format whose source prepare plays when the media has several (else its first source). */
        Settings setPreferredMediaFormat(PKMediaFormat preferredMediaFormat);
    }

    Settings getSettings();

    void prepare(PKMediaConfig mediaConfig);

    void play();

    void pause();

    void replay();

    /** Lets the prepared media go; the listeners and plugins stay for the next prepare. */
    void stop();

    void seekTo(long position);

    long getDuration();

    long getCurrentPosition();

    long getBufferedPosition();

    boolean isPlaying();

    void setVolume(float volume);

    /** The speed the position runs at (1 is normal). */
    void setPlaybackRate(float rate);

    void changeTrack(String uniqueId);

    /** Hands a new config to the loaded plugin of that name. */
    void updatePluginConfig(String pluginName, Object config);

    void onApplicationPaused();

    void onApplicationResumed();

    void destroy();

    void addEventListener(PKEvent.Listener listener, Enum<?>... events);
}
