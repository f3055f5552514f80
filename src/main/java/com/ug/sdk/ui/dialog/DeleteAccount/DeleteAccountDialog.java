/*
 * Both server answers are first moved to the UI thread with runOnUiThread, and only there is the
 * loading indicator hidden, the logged-in user updated or a toast shown. The dialog is built by
 * showDialog, and its confirm handler is wired in initView once the layout exists.
 */
package com.ug.sdk.ui.dialog.DeleteAccount;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.core.R;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.store.UserStore;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.utils.UGLoadingUtils;

/**
 * Explains what deleting the account means. Confirming asks the server to delete the logged-in
 * account; the returned log-off state and timestamp are stored on the logged-in user, then the
 * callback runs and the dialog closes.
 */
public class DeleteAccountDialog extends BaseDialogFragment {

    public interface IDeleteAccountCallback {
        void onDeleteAccount(UGUser user);
    }

    /**
     * Set by the caller. The no-argument constructor puts a no-op here, so the confirm path can
     * always call it without a null check.
     */
    private final IDeleteAccountCallback _callback;

    public DeleteAccountDialog() {
        // Re-created by the system: there is no caller to tell.
        _callback = user -> { };
    }

    public DeleteAccountDialog(Activity activity, IDeleteAccountCallback callback) {
        super(activity);
        _callback = callback;
    }

    /**
     * Each call shows a new instance under the tag "DeleteAccountDialog" in the activity's
     * fragment manager.
     */
    public static void showDialog(Activity activity, IDeleteAccountCallback callback) {
        DeleteAccountDialog dialog = new DeleteAccountDialog(activity, callback);
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        dialog.show(ft, "DeleteAccountDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.ug_layout_delete_account_dialog, container, false);
    }

    @Override
    protected void initView(View view) {
        ImageButton close = view.findViewById(R.id.ug_btn_off);
        close.setOnClickListener(v -> dismiss());

        Button confirm = view.findViewById(R.id.ug_btn_delete_confirm);
        confirm.setOnClickListener(v -> {
            UGLoadingUtils.showLoading(_context);
            // The uid is read when confirm is pressed, so the request is for whichever account is
            // logged in at that moment.
            UserApi.LogOff(_context, SDKManager.getInstance().getLoginedUser().getUid(), new IApiListener<UGUser>() {
                @Override
                public void onSuccess(UGUser data) {
                    _context.runOnUiThread(() -> {
                        UGLoadingUtils.hideLoading();
                        // The logged-in user is fetched again and only the two log-off fields are
                        // copied from the server's answer, so its uid and token stay as they were.
                        // saveLoginedUser then also writes that uid and token to the device store.
                        UGUser user = SDKManager.getInstance().getLoginedUser();
                        user.setLogOff(data.getLogOff());
                        user.setLogOffTimestamp(data.getLogOffTimestamp());
                        UserStore.getInstance().saveLoginedUser(user);
                        _callback.onDeleteAccount(user);
                        dismiss();
                    });
                }

                @Override
                public void onFailed(int code, String msg) {
                    Log.e("UGSDK", "delete account failed. code:" + code + "; msg:" + msg);
                    _context.runOnUiThread(() -> {
                        UGLoadingUtils.hideLoading();
                        // A known code has its own text. An empty text falls back to the raw form:
                        // for example, code 500 with message "busy" shows "errorCode:500busy".
                        String tips = Constants.ErrorCode.getErrorCode(code);
                        if (!tips.isEmpty()) {
                            Toast.makeText(_context, tips, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(_context, "errorCode:" + code + msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        });
    }
}
