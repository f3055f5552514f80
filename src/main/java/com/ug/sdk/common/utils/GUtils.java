/*
 * Device helpers: a per-install random id kept through StoreUtils, and a check for whether a
 * package is installed.
 */
package com.ug.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.UUID;

public class GUtils {

    /**
     * One random id per install, made on first use and kept on the device.
     */
    public static String getTempUID(Context context) {
        String uid = StoreUtils.getString(context, "ug_temp_uid");
        // StoreUtils gives "" for an absent key, so empty means no id was stored yet; clearing the
        // app's data therefore makes a new id.
        if (uid.isEmpty()) {
            uid = UUID.randomUUID().toString();
            StoreUtils.putString(context, "ug_temp_uid", uid);
        }
        return uid;
    }

    public static boolean CheckAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
