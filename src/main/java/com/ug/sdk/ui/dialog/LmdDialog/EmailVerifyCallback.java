/*
 * Relays the result of the email account-existence check to the dialog. On success the dialog
 * sends the email code; on failure the code and message go to SetUserInfo.
 */
package com.ug.sdk.ui.dialog.LmdDialog;

import com.ug.sdk.service.resetpwd.IResetPWDCallback;

class EmailVerifyCallback implements IResetPWDCallback {
    final LmdAccountReSetPwdDialog dialog;

    EmailVerifyCallback(LmdAccountReSetPwdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResetPWDSuccess(String data) {
        dialog.sendEmailCode();
    }

    @Override
    public void onResetPWDFailed(int errorCode, String errorMsg) {
        dialog.SetUserInfo(errorCode, errorMsg);
    }
}
