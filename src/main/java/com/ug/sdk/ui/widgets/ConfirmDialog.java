package com.ug.sdk.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ug.sdk.common.utils.ResourceUtils;

/**
 * A message with a confirm and a cancel button. Confirm calls the listener and leaves the dialog
 * open (the caller dismisses it when its work is done; GBPay keeps it open for a retry when
 * completing an order fails); with no listener, confirm just closes it. Cancel calls the
 * listener's onCancel and closes. The dialog is built and closed on the UI thread, so show and
 * dismiss may be called from any thread.
 */
public class ConfirmDialog {

    public interface IConfirmListener {
        void onConfirm();

        void onCancel();
    }

    private final Activity activity;
    private final String msg;
    private IConfirmListener listener;
    private AlertDialog dialog;

    public ConfirmDialog(Activity activity, String msg) {
        this.activity = activity;
        this.msg = msg;
    }

    public void setListener(IConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        show(true, true);
    }

    /**
     * showCancel: whether the cancel button is shown; showConfirm: whether the confirm button is
     * shown. show(false, true) is a notice with a single confirm button that closes it.
     */
    public void show(boolean showCancel, boolean showConfirm) {
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(msg);
            if (showConfirm) {
                // The click is set on the button after show(), so it does not close the dialog.
                builder.setPositiveButton(ResourceUtils.getString(activity, "R.string.ug_10013"), null);
            }
            if (showCancel) {
                builder.setNegativeButton(ResourceUtils.getString(activity, "R.string.ug_10014"),
                        (DialogInterface d, int which) -> {
                            if (listener != null) {
                                listener.onCancel();
                            }
                        });
            }
            dialog = builder.create();
            dialog.show();
            if (showConfirm) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onConfirm();
                    } else {
                        dismiss();
                    }
                });
            }
        });
    }

    public void dismiss() {
        activity.runOnUiThread(() -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
    }
}
