// Stand-in for the Kaltura PlayKit class PKPlugin, written from this app's callers.
// A plugin: registered with PlayKitManager through its Factory, loaded into a player that has a config for it,
// then told of the player's media and of the application's pause, resume and end.
package com.kaltura.playkit;

import android.content.Context;

public abstract class PKPlugin {

    /** Makes the plugin; its name is the key of the plugin's config in PKPluginConfigs. */
    public interface Factory {
        String getName();

        String getVersion();

        PKPlugin newInstance();

        void warmUp(Context context);
    }

    protected abstract void onLoad(Player player, Object config, MessageBus messageBus, Context context);

    protected void onUpdateMedia(PKMediaConfig mediaConfig) {
    }

    protected void onUpdateConfig(Object config) {
    }

    protected void onApplicationPaused() {
    }

    protected void onApplicationResumed() {
    }

    protected void onDestroy() {
    }

    /** The wrapper this plugin puts around the player, or null for none. */
    protected PlayerDecorator getPlayerDecorator() {
        return null;
    }
}
