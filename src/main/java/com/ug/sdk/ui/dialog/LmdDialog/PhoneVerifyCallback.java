/*
 * Relays the result of the phone account-existence check to the dialog. Success triggers
 * sendPhonecode; failure is logged under the tag "lmd" and passed to SetUserInfo.
 */
package com.ug.sdk.ui.dialog.LmdDialog;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.service.resetpwd.IResetPWDCallback;

class PhoneVerifyCallback  implements IResetPWDCallback {
    final LmdAccountReSetPwdDialog dialog;

    PhoneVerifyCallback(LmdAccountReSetPwdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResetPWDSuccess(String data) {
        dialog.sendPhonecode();
    }

    @Override
    public void onResetPWDFailed(int errorCode, String errorMsg) {
        Log.d("lmd","sendPhoneCode"+errorCode+errorMsg);
        dialog.SetUserInfo(errorCode, errorMsg);
    }
}
