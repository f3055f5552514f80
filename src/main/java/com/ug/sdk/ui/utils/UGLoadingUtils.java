package com.ug.sdk.ui.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.ug.sdk.common.utils.ResourceUtils;

/**
 * One loading indicator at a time. Both calls may come from any thread; the dialog is touched
 * on the UI thread only, at once when the caller is already on it.
 */
public class UGLoadingUtils {

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static ProgressDialog loading;

    /**
     * A loading indicator that is still showing is replaced by the new one.
     */
    public static void showLoading(Activity activity) {
        activity.runOnUiThread(() -> {
            if (loading != null) {
                loading.dismiss();
            }
            loading = new ProgressDialog(activity);
            loading.setMessage(ResourceUtils.getString(activity, "R.string.ug_ui_loading"));
            loading.setCanceledOnTouchOutside(false);
            loading.show();
        });
    }

    public static void hideLoading() {
        Runnable hide = () -> {
            if (loading != null) {
                loading.dismiss();
                loading = null;
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            hide.run();
        } else {
            uiHandler.post(hide);
        }
    }
}
