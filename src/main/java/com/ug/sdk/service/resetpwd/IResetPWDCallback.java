package com.ug.sdk.service.resetpwd;

/**
 * Result of a LmdAccountResetPWDManager call, delivered on the UI thread.
 */
public interface IResetPWDCallback {
    void onResetPWDSuccess(String data);

    void onResetPWDFailed(int errorCode, String errorMsg);
}
