/*
 * Derives a device identifier by hashing a prefix built from Build field lengths together with the
 * hardware serial, or with the secure ANDROID_ID setting when reading the serial throws. It also
 * reports the device model, the screen size in pixels and a fixed placeholder for the MAC address.
 * The methods are static and independent of one another.
 */
package com.ug.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.UUID;

/**
 * 获取设备信息
 */
public class DeviceUtils {

    protected static String uuid;
    private static final int MD_GET_DeviveID = 1;
    public class DeviveIDType{
        public static final int AndroidID = 1;
        public static final int FilePermission = 2;
        public static final int Uuid = 3;
        public static final int IMEI = 4;
    }

    public static String getDeviceID(Context context) {
        // The prefix is "35" followed by seven digits, each the length of one Build string mod 10;
        // for example, a 7-character MODEL contributes "7".
        StringBuilder deviceId = new StringBuilder();
        // 由硬件信息长度拼出的前缀
        deviceId.append("35"
                + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10);
        String uuidStr = "";
        // On API 26+ Build.getSerial throws a SecurityException when the caller lacks the
        // phone-state permission, which sends control to the catch branch.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                uuidStr = Build.getSerial();
            }
            else {
                uuidStr = Build.SERIAL;
            }
            Log.e("FHY_Device","new UUID");

            // Each 32-bit hash code is sign-extended into one 64-bit half of the UUID, so the same
            // prefix and serial always give the same string.
            return new UUID(deviceId.toString().hashCode(),uuidStr.hashCode()).toString();
        } catch (Exception e) {
            // 无法读取序列号时改用 ANDROID_ID
            uuidStr = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.e("FHY_Device",
                    "Build.BOARD:" + Build.BOARD + "Build.BRAND:" + Build.BRAND +
                    "Build.CPU_ABI:" + Build.CPU_ABI + "Build.DEVICE:" + Build.DEVICE +
                    "Build.MANUFACTURER" + Build.MANUFACTURER + "Build.MODEL:" + Build.MODEL +
                    "Build.PRODUCT:" + Build.PRODUCT +  "serial:" + uuidStr);
            // The "" concatenation above turns a null ANDROID_ID into the text "null", so hashCode
            // is never called on null.
            return new UUID(deviceId.toString().hashCode(),uuidStr.hashCode()).toString();
        }
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    /**
     * Despite the name, this returns pixel dimensions such as "1080x2340", not a density.
     */
    public static String getScreenDpi(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /***
     * @param context
     * @return 固定返回 "un_support"
     */
    public static String getMacAddress(Context context) {
        return "un_support";
    }
}
