package com.ug.sdk.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Looks resources up by the names the code uses, such as "R.string.ug_10650".
 */
public class ResourceUtils {

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * "R.string.name" gives type "string" and name "name"; 0 when there is no such resource.
     */
    public static int getIdentifier(Context context, String name) {
        String[] parts = name.split("\\.");
        if (parts.length != 3 || !parts[0].equals("R")) {
            return 0;
        }
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name);
        return id == 0 ? "" : context.getString(id);
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = getIdentifier(context, name);
        return id == 0 ? null : context.getDrawable(id);
    }

    /**
     * tip is a string's name ("R.string.x") or the text itself.
     */
    public static void showTip(Context context, String tip) {
        String text = tip.startsWith("R.string.") ? getString(context, tip) : tip;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void runOnUIThread(Runnable runnable) {
        uiHandler.post(runnable);
    }
}
