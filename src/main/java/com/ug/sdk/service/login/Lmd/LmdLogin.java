/*
 * Runs four Lmd account logins: phone with password, phone with verification code, email with
 * password, and email with verification code. Each sends the credentials plus the uid of the user
 * already logged into the SDK to UserApi. Each result is posted to the activity's UI thread and
 * handed to UGLoginManager as login type 7. The manager forwards it to the listener it stored when
 * the login began. These methods are reached through UGLoginManager's Lmd methods, which set that
 * listener first; calling them directly skips that setup.
 */
package com.ug.sdk.service.login.Lmd;

import android.app.Activity;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.UGLoginManager;

/**
 * Holds no state of its own; UGLoginManager creates one instance in its init and reuses it.
 */
public class LmdLogin {

    /**
     * hdn is passed through to UserApi unchanged, as in the phone-code variant.
     */
    public void LmdLoginWithPhonePWD(final Activity context, String phone, String password,String hdn){
        UGUser user = SDKManager.getInstance().getLoginedUser();
        // With no logged-in user the method returns silently. Neither UGLoginManager callback
        // runs, so the listener stored by the manager is never called and the manager's isLogin
        // stays true.
        if(user == null){
            return ;
        }
        // 7 is both the type value sent to UserApi and the login type reported back to
        // UGLoginManager, matching the currLoginType the manager set.
        UserApi.LoginLmdAccountWithPhonePwd(1, context, user.getUid(), phone, password,hdn,7, new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                // Posting through runOnUiThread keeps the manager's listener on the main thread
                // whichever thread UserApi calls back on.
                context.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                UGLoginManager.getInstance().onLoginSuccess(7 , data);
                            }
                        }
                );
            }

            @Override
            public void onFailed(final int code, final String msg) {
                context.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // UserApi's error code and message pass through to the listener
                                // unchanged.
                                UGLoginManager.getInstance().onLoginFailed(7 , code , msg);
                            }
                        }
                );
            }
        });
    }

    public void LmdLoginWithPhoneVer(Activity context, String phone, String code,String hdn){
        // Requires a logged-in user, because getUid is called directly on the result of
        // getLoginedUser.
        UserApi.LoginLmdAccountWithPhoneVef(1, context, SDKManager.getInstance().getLoginedUser().getUid(), phone, code,hdn,7, new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                context.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                UGLoginManager.getInstance().onLoginSuccess(7 , data);
                            }
                        }
                );
            }

            @Override
            public void onFailed(final int code, final String msg) {
                context.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                UGLoginManager.getInstance().onLoginFailed(7 , code , msg);
                            }
                        }
                );
            }
        });
    }
    /**
     * Takes no hdn value, unlike the phone variants, and likewise needs a logged-in user for the
     * uid.
     */
    public void LmdLoginWithEmailPWD(Activity context, String email, String password){
        UserApi.LoginLmdAccountWithEmailPwd(1, context, SDKManager.getInstance().getLoginedUser().getUid(), email, password,7, new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                context.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                UGLoginManager.getInstance().onLoginSuccess(7 , data);
                            }
                        }
                );
            }

            @Override
            public void onFailed(final int code, final String msg) {
                context.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                UGLoginManager.getInstance().onLoginFailed(7 , code , msg);
                            }
                        }
                );
            }
        });
    }
    /**
     * Here code is the verification code sent to UserApi. Inside onFailed, the callback's own code
     * parameter shadows it and is the server error code that gets passed on.
     */
    public void LmdLoginWithEmailVer(Activity context, String email, String code){
        UserApi.LoginLmdAccountWithEmailVef(1, context, SDKManager.getInstance().getLoginedUser().getUid(), email, code, 7,new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                context.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                UGLoginManager.getInstance().onLoginSuccess(7 , data);
                            }
                        }
                );
            }

            @Override
            public void onFailed(final int code, final String msg) {
                context.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                UGLoginManager.getInstance().onLoginFailed(7 , code , msg);
                            }
                        }
                );
            }
        });
    }
}
