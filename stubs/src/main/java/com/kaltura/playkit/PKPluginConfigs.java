// Stand-in for the Kaltura PlayKit class PKPluginConfigs, written from this app's callers.
// The config of each plugin to load, by plugin name, in the order they were set.
package com.kaltura.playkit;

import java.util.LinkedHashMap;
import java.util.Map;

public class PKPluginConfigs {

    private final Map<String, Object> mConfigs = new LinkedHashMap<>();

    public void setPluginConfig(String pluginName, Object config) {
        mConfigs.put(pluginName, config);
    }

    Map<String, Object> getConfigs() {
        return mConfigs;
    }
}
