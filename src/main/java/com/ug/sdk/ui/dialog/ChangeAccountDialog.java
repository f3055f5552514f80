package com.ug.sdk.ui.dialog;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.core.R;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.ILoginResultListener;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.dialog.LmdDialog.LmdAccountLoginDialog;
import com.ug.sdk.ui.utils.UGLoadingUtils;

/**
 * Switches the game to another account: Google (3), Facebook (4) or an LMD account. Only the
 * logins that GlobalConfig has open get a row. BindingDialog opens it after switching SDKManager
 * out of binding state (so the sign-in results reach the login manager); when it closes, the
 * binding state comes back while BindingDialog is still open, and BindingDialog may open it again.
 */
public class ChangeAccountDialog extends BaseDialogFragment implements ILoginResultListener {

    private final IChanegLoginCallback _callback;
    private int _loginType;

    public ChangeAccountDialog() {
        // Re-created by the system: there is no caller to tell.
        _callback = user -> { };
    }

    public ChangeAccountDialog(Activity activity, IChanegLoginCallback callback) {
        super(activity);
        _callback = callback;
    }

    public static void showDialog(Activity activity, IChanegLoginCallback callback) {
        ChangeAccountDialog dialog = new ChangeAccountDialog(activity, callback);
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        dialog.show(ft, "ChangeAccountDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.ug_layout_change_account_dialog, container, false);
    }

    @Override
    protected void initView(View view) {
        ImageButton close = view.findViewById(R.id.ug_btn_off);
        close.setOnClickListener(v -> dismiss());

        Button google = view.findViewById(R.id.ug_btn_change_google);
        google.setVisibility(GlobalConfig.getInstance().isGoogleLoginOpen() ? View.VISIBLE : View.GONE);
        google.setOnClickListener(v -> login(3));

        Button facebook = view.findViewById(R.id.ug_btn_change_facebook);
        facebook.setVisibility(GlobalConfig.getInstance().isFacebookLoginOpen() ? View.VISIBLE : View.GONE);
        facebook.setOnClickListener(v -> login(4));

        Button lmd = view.findViewById(R.id.ug_btn_change_lmd);
        lmd.setVisibility(GlobalConfig.getInstance().isLmdLoginOpen() ? View.VISIBLE : View.GONE);
        lmd.setOnClickListener(v -> {
            // The LMD login dialog (type 2: log in, not bind) reports to the same callback.
            LmdAccountLoginDialog.showDialog(_context, 2, _callback);
            dismiss();
        });
    }

    private void login(int loginType) {
        _loginType = loginType;
        UGLoadingUtils.showLoading(_context);
        SDKManager.getInstance().login(_context, loginType, this);
    }

    @Override
    public void onLoginSuccess(UGUser user) {
        UGLoadingUtils.hideLoading();
        SDKManager.getInstance().onChangeLoginSuccess(_loginType, user, _context);
        _callback.onSocailChangeLoginSuccess(user);
        dismiss();
    }

    @Override
    public void onLoginFailed(int code, String msg) {
        UGLoadingUtils.hideLoading();
        Log.e("UGSDK", "change account failed. type:" + _loginType + "; code:" + code + "; msg:" + msg);
        String tips = Constants.ErrorCode.getErrorCode(code);
        if (!tips.isEmpty()) {
            Toast.makeText(_context, tips, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(_context, "errorCode:" + code + msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs however the dialog closes (dismiss, back key, or the activity going away).
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        BindingDialog._changeAccountDialogOpen = false;
        if (BindingDialog._bindDialogOpen) {
            SDKManager.getInstance().SetBinding(true);
        }
    }
}
