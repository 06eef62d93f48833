// Stand-in for the Kaltura PlayKit KAVA (analytics) plugin class KavaAnalyticsPlugin, written from this app's
// callers, which only name its factory. Loaded, it reports nothing (the
// analytics host the app names cannot be reached here).
package com.kaltura.playkit.plugins.kava;

import android.content.Context;

import com.kaltura.playkit.MessageBus;
import com.kaltura.playkit.PKPlugin;
import com.kaltura.playkit.Player;

public class KavaAnalyticsPlugin extends PKPlugin {

    public static final Factory factory = new Factory() {
        @Override
        public String getName() {
            return "KavaAnalytics";
        }

        @Override
        public String getVersion() {
            return "";
        }

        @Override
        public PKPlugin newInstance() {
            return new KavaAnalyticsPlugin();
        }

        @Override
        public void warmUp(Context context) {
        }
    };

    @Override
    protected void onLoad(Player player, Object config, MessageBus messageBus, Context context) {
    }
}
