package com.ug.sdk.common.utils;

import android.content.Context;

public class ApkHelper {

    /**
     * True when any one of the packages is installed.
     */
    public static boolean checkAppInstalled(Context context, String... packageNames) {
        for (String packageName : packageNames) {
            if (GUtils.CheckAppInstalled(context, packageName)) {
                return true;
            }
        }
        return false;
    }
}
