// Stand-in for the Kaltura PlayKit IMA (ads) plugin class IMAPlugin, written from this app's callers, which only
// name its factory. Loaded, it plays no ads (no ad server can be reached here).
package com.kaltura.playkit.plugins.ima;

import android.content.Context;

import com.kaltura.playkit.MessageBus;
import com.kaltura.playkit.PKPlugin;
import com.kaltura.playkit.Player;

public class IMAPlugin extends PKPlugin {

    public static final Factory factory = new Factory() {
        @Override
        public String getName() {
            return "IMA";
        }

        @Override
        public String getVersion() {
            return "";
        }

        @Override
        public PKPlugin newInstance() {
            return new IMAPlugin();
        }

        @Override
        public void warmUp(Context context) {
        }
    };

    @Override
    protected void onLoad(Player player, Object config, MessageBus messageBus, Context context) {
    }
}
