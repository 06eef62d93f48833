/*
 * Loads branded.properties from the app assets once into a static map and exposes its values: the
 * default KMS URL as a string and two boolean flags. getInstance creates the instance and loads
 * the file under a lock with double-checked null tests, so the load runs at most once even with
 * concurrent first calls. All state is static, so every instance method reads the same map. If the
 * asset cannot be read, the map stays empty and isBrandedApp reports false.
 */
package com.evvania.ikea.kmsapplication.utils;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A singleton that reads a configuration file to check what features are enabled/disabled
 */

public class BrandedConfigs {
    public static final String BRANDED_PROPERTIES_FILE_NAME = "branded.properties";

    public static final String KMS_INSTANCE_DEFAULT_URL = "KMSInstanceDefaultURL";// default for service URL
    public static final String ALLOW_CHANGE_SITE = "allowChangeSite"; // to enable/disable the community site/ KMS endpoint functionality
    public static final String SHOW_SECOND_SPLASHSCREEN = "showSecondSplashscreen"; // to enable/disable designed splash screen

    private static ReentrantLock lock = new ReentrantLock();
    private static BrandedConfigs mInstance;
    private static HashMap<String, Object> mConfigs = new HashMap<>();
    private static Context mContext;

    private BrandedConfigs() {

    }

    //Initializing singleton instance of BrandedConfigs
    public static BrandedConfigs getInstance(Context context) {
        // Replaced on every call, although the asset is read only during the first creation.
        mContext = context;
        if (mInstance == null) {
            lock.lock();
            if (mInstance == null) {
                mInstance = new BrandedConfigs();
                initConfigs();
            }
            lock.unlock();
        }

        return mInstance;
    }

    //reading config file to initialize configuration flags
    private static void initConfigs() {
        Properties properties = new Properties();
        try {
            // An IOException here, including a missing asset, skips all three puts.
            properties.load(mContext.getAssets().open(BRANDED_PROPERTIES_FILE_NAME));
            // Stores null when the key is absent; the map still gains an entry, so isBrandedApp
            // becomes true once the file loads.
            mConfigs.put(KMS_INSTANCE_DEFAULT_URL, properties.getProperty(KMS_INSTANCE_DEFAULT_URL));
            // An absent flag defaults to true.
            mConfigs.put(ALLOW_CHANGE_SITE, parseBoolean(properties.getProperty(ALLOW_CHANGE_SITE), true));
            mConfigs.put(SHOW_SECOND_SPLASHSCREEN, parseBoolean(properties.getProperty(SHOW_SECOND_SPLASHSCREEN), true));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean parseBoolean(String value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        } else {
            // Only "true" in any letter case gives true; "yes" or "1" give false.
            return Boolean.parseBoolean(value);
        }
    }

    public boolean isAllowedSiteChange() {
        // Unboxes the stored flag, which is the file's value or true when absent; it relies on
        // initConfigs having loaded the file.
        return (boolean) mConfigs.get(ALLOW_CHANGE_SITE);
    }

    public boolean shouldShowSecondSplashscreen() {
        return (boolean) mConfigs.get(SHOW_SECOND_SPLASHSCREEN);
    }

    public String getKmsInstanceDefaultUrl() {
        Object object = mConfigs.get(KMS_INSTANCE_DEFAULT_URL);
        return object != null ? (String) object : null;
    }

    public boolean isBrandedApp() {
        // True once the file was loaded, since each successful load puts all three keys; false
        // after a failed read.
        return !mConfigs.isEmpty();
    }
}
