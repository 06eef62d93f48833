// Stand-in for the Kaltura PlayKit Phoenix (OTT analytics) plugin class PhoenixAnalyticsPlugin, written from this
// app's callers, which only register its factory. Loaded, it reports nothing (there is no OTT analytics server
// here).
package com.kaltura.playkit.plugins.ott;

import android.content.Context;

import com.kaltura.playkit.MessageBus;
import com.kaltura.playkit.PKPlugin;
import com.kaltura.playkit.Player;

public class PhoenixAnalyticsPlugin extends PKPlugin {

    public static final Factory factory = new Factory() {
        @Override
        public String getName() {
            return "PhoenixAnalytics";
        }

        @Override
        public String getVersion() {
            return "";
        }

        @Override
        public PKPlugin newInstance() {
            return new PhoenixAnalyticsPlugin();
        }

        @Override
        public void warmUp(Context context) {
        }
    };

    @Override
    protected void onLoad(Player player, Object config, MessageBus messageBus, Context context) {
    }
}
