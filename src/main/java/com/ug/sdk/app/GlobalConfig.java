/*
 * Holds the SDK's settings as plain key/value text. init loads them once, and every getter reads
 * one key. A key that is absent, or settings that never loaded, give "".
 */
package com.ug.sdk.app;

import android.content.Context;

import com.ug.sdk.common.log.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read once from the app's assets/ug_config.properties by init.
 */
public class GlobalConfig {

    private static GlobalConfig instance;

    private final Properties config = new Properties();
    /**
     * Set only after a successful load, so a failed init can be retried by a later call; init is
     * synchronized so two callers do not load twice.
     */
    private boolean loaded;

    public static GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (loaded) {
            return;
        }
        try (InputStream in = context.getAssets().open("ug_config.properties")) {
            config.load(in);
            loaded = true;
        } catch (Exception e) {
            Log.e("UGSDK", "load ug_config.properties failed.", e);
        }
    }

    public String getLocalConfig(String key) {
        return config.getProperty(key, "");
    }

    public String getServerUrl() {
        return getLocalConfig("ug.sdk.server.url");
    }

    public String getGoogleWebClientID() {
        return getLocalConfig("ug.google.webClientID");
    }

    public boolean isGoogleLoginOpen() {
        // parseBoolean is true only for "true" in any letter case, so an absent key means closed.
        return Boolean.parseBoolean(getLocalConfig("ug.login.google.open"));
    }

    public boolean isFacebookLoginOpen() {
        return Boolean.parseBoolean(getLocalConfig("ug.login.facebook.open"));
    }

    public boolean isLmdLoginOpen() {
        return Boolean.parseBoolean(getLocalConfig("ug.login.lmd.open"));
    }

    public String[] getPhonePrefixs() {
        // An absent key splits "" into a one-element array holding "", not into an empty array.
        return getLocalConfig("ug.lmd.phonePrefixs").split(",");
    }

    public String getUserProtocolUrl() {
        return getLocalConfig("ug.protocol.user.url");
    }

    public String getPrivacyProtocolUrl() {
        return getLocalConfig("ug.protocol.privacy.url");
    }
}
