// Stand-in for the Kaltura PlayKit class PlayKitManager, written from this app's callers.
// Keeps the registered plugin factories and makes players: loadPlayer loads every registered plugin that the
// given configs name, and returns the player wrapped in the plugins' decorators.
package com.kaltura.playkit;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlayKitManager {

    private static final Map<String, PKPlugin.Factory> sPluginFactories = new HashMap<>();

    public static void registerPlugins(Context context, PKPlugin.Factory... pluginFactories) {
        for (PKPlugin.Factory factory : pluginFactories) {
            if (!sPluginFactories.containsKey(factory.getName())) {
                sPluginFactories.put(factory.getName(), factory);
                factory.warmUp(context);
            }
        }
    }

    public static Player loadPlayer(Context context, PKPluginConfigs pluginConfigs) {
        MessageBus messageBus = new MessageBus();
        BasicPlayer basicPlayer = new BasicPlayer(messageBus);
        Player player = basicPlayer;
        if (pluginConfigs != null) {
            for (Map.Entry<String, Object> pluginConfig : pluginConfigs.getConfigs().entrySet()) {
                PKPlugin.Factory factory = sPluginFactories.get(pluginConfig.getKey());
                if (factory == null) {
                    continue;
                }
                PKPlugin plugin = factory.newInstance();
                plugin.onLoad(player, pluginConfig.getValue(), messageBus, context);
                basicPlayer.addPlugin(pluginConfig.getKey(), plugin);
                PlayerDecorator decorator = plugin.getPlayerDecorator();
                if (decorator != null) {
                    decorator.setPlayer(player);
                    player = decorator;
                }
            }
        }
        return player;
    }
}
