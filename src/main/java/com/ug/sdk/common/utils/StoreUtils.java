/*
 * Reads and writes strings in one private SharedPreferences file, named by PREFS.
 */
package com.ug.sdk.common.utils;

import android.content.Context;

/**
 * Small values kept on the device, in the SDK's SharedPreferences.
 */
public class StoreUtils {

    private static final String PREFS = "ug_sdk_store";

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but a following getString in this process
        // already sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
