package com.ug.sdk.service.resetpwd;

import android.app.Activity;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;

/**
 * Password reset for LMD accounts: account check, phone/email code, reset with phone or email.
 * Each call goes to the matching UserApi request; the result is posted to the UI thread, since
 * the dialogs that call this touch their views in the callback.
 */
public class LmdAccountResetPWDManager {

    private static LmdAccountResetPWDManager instance;

    private LmdAccountResetPWDManager() {
    }

    public static LmdAccountResetPWDManager getInstance() {
        if (instance == null) {
            instance = new LmdAccountResetPWDManager();
        }
        return instance;
    }

    /**
     * type 1 checks prefix + number, type 2 the email.
     */
    public void checkLmdAccountExist(int version, Activity activity, int type, String prefix, String number,
                                     String email, IResetPWDCallback callback) {
        UserApi.checkLmdAccountExist(version, activity, type, prefix, number, email, onUIThread(activity, callback));
    }

    public void sendPhoneCode(int version, Activity activity, String prefix, String number, IResetPWDCallback callback) {
        // UserApi takes the number before the prefix.
        UserApi.sendPhoneCode(version, activity, number, prefix, onUIThread(activity, callback));
    }

    public void sendEmailCode(int version, Activity activity, String email, IResetPWDCallback callback) {
        UserApi.sendEmailCodeForLogin(version, activity, email, onUIThread(activity, callback));
    }

    public void resetLmdAccountWithPhonePwd(int version, Activity activity, String prefix, String number, String code,
                                            String password, String rePassword, IResetPWDCallback callback) {
        UserApi.resetLmdPwdWithPhone(version, activity, prefix, number, code, password, rePassword,
                onUIThread(activity, callback));
    }

    public void resetLmdAccountWithEmailPwd(int version, Activity activity, String email, String code,
                                            String password, String rePassword, IResetPWDCallback callback) {
        UserApi.resetLmdPwdWithEmail(version, activity, email, code, password, rePassword,
                onUIThread(activity, callback));
    }

    /**
     * The API calls back on a worker thread; this hands the result to the callback on the UI thread.
     */
    private static <T> IApiListener<T> onUIThread(Activity activity, IResetPWDCallback callback) {
        return new IApiListener<T>() {
            @Override
            public void onSuccess(T data) {
                activity.runOnUiThread(() -> callback.onResetPWDSuccess(String.valueOf(data)));
            }

            @Override
            public void onFailed(int code, String msg) {
                activity.runOnUiThread(() -> callback.onResetPWDFailed(code, msg));
            }
        };
    }
}
