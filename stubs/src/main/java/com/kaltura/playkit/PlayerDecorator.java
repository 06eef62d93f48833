// Stand-in for the Kaltura PlayKit class PlayerDecorator, written from this app's callers.
// A plugin's wrapper around the player: PlayKitManager.loadPlayer puts it around the player it returns, and every
// call it does not override goes on to the wrapped player.
package com.kaltura.playkit;

public class PlayerDecorator implements Player {

    private Player mPlayer;

    void setPlayer(Player player) {
        mPlayer = player;
    }

    @Override
    public Settings getSettings() {
        return mPlayer.getSettings();
    }

    @Override
    public void prepare(PKMediaConfig mediaConfig) {
        mPlayer.prepare(mediaConfig);
    }

    @Override
    public void play() {
        mPlayer.play();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void replay() {
        mPlayer.replay();
    }

    @Override
    public void stop() {
        mPlayer.stop();
    }

    @Override
    public void seekTo(long position) {
        mPlayer.seekTo(position);
    }

    @Override
    public long getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public long getBufferedPosition() {
        return mPlayer.getBufferedPosition();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public void setVolume(float volume) {
        mPlayer.setVolume(volume);
    }

    @Override
    public void setPlaybackRate(float rate) {
        mPlayer.setPlaybackRate(rate);
    }

    @Override
    public void changeTrack(String uniqueId) {
        mPlayer.changeTrack(uniqueId);
    }

    @Override
    public void updatePluginConfig(String pluginName, Object config) {
        mPlayer.updatePluginConfig(pluginName, config);
    }

    @Override
    public void onApplicationPaused() {
        mPlayer.onApplicationPaused();
    }

    @Override
    public void onApplicationResumed() {
        mPlayer.onApplicationResumed();
    }

    @Override
    public void destroy() {
        mPlayer.destroy();
    }

    @Override
    public void addEventListener(PKEvent.Listener listener, Enum<?>... events) {
        mPlayer.addEventListener(listener, events);
    }
}
