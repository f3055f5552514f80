/*
 * Binds the logged-in user's account to an Lmd account, with one method for each kind of
 * credential: full registration details, phone with password or verification code, and email with
 * password or verification code. Each method passes the logged-in user's uid and the given fields
 * to one UserApi call. When the listener answers, it posts the result to the UI thread and reports
 * it to UGBindingManager as a binding success or failure under id 7. The class keeps no state, and
 * every method here binds; none of them unbinds.
 */
package com.ug.sdk.service.binding.impl;

import android.app.Activity;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.binding.UGBindingManager;

public class LmdBinding {
    /**
     * A user must be logged in, because getLoginedUser().getUid() is read without a null check.
     * Passes the fields plus the fixed values 1 and 2 to UserApi.createLmdAccount.
     */
    public void BindLmdAccount(final Activity _context, String account, String password, String email, String phone,String phone_code, String captcha_answer) {
        UserApi.createLmdAccount(1, _context,
                SDKManager.getInstance().getLoginedUser().getUid(),
                account,
                password,
                email,
                phone,
                phone_code,
                2,
                captcha_answer,
                new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        // The listener result is moved to the UI thread, so UGBindingManager is
                        // called there.
                        _context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //调用到了绑定管理中心进行绑定成功的处理
                                UGBindingManager.getInstance().onBindingSuccess(7,data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        // This is the only method in the class that logs a failure before
                        // forwarding it.
                        Log.e("UGSDK", "Lmd binding failed. code:" + code + "; msg:" + msg);
                        _context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //调用到了绑定管理中心进行绑定失败的处理
                                UGBindingManager.getInstance().onBindingFailed(7,code,msg);
                            }
                        });
                    }
                });
    }

    /**
     * Same flow for phone number, country code and password, with the fixed values 1 and 1. It
     * also needs a logged-in user, and it forwards failures without logging them.
     */
    public void LmdBindWithPhonePWD(final Activity _context,String phone, String countryCode, String password){
        UserApi.BindLmdAccountWithPhonePwd(1, _context,
                SDKManager.getInstance().getLoginedUser().getUid(),
                phone,
                countryCode,
                password,
                1,
                new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        _context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Success carries the UGUser returned by UserApi.
                                UGBindingManager.getInstance().onBindingSuccess(7,data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        _context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The failure code and message from UserApi are passed through
                                // unchanged.
                                UGBindingManager.getInstance().onBindingFailed(7,code,msg);
                            }
                        });
                    }
                });
    }

    /**
     * Same as LmdBindWithPhonePWD, but with a verification code in place of the password.
     */
    public void LmdBindWithPhoneVer(final Activity _context,String phone, String countryCode, String verifyCode){
        UserApi.BindLmdAccountWithPhoneVef(1, _context,
                SDKManager.getInstance().getLoginedUser().getUid(),
                phone,
                countryCode,
                verifyCode,
                1,
                new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        _context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UGBindingManager.getInstance().onBindingSuccess(7,data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        _context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UGBindingManager.getInstance().onBindingFailed(7,code,msg);
                            }
                        });
                    }
                });
    }

    /**
     * Email and password variant. Like the phone variants, it needs a logged-in user and reports
     * under id 7.
     */
    public void LmdBindWithEmailPWD(final Activity _context,String email, String password){
        UserApi.BindLmdAccountWithEmailPwd(1, _context,
                SDKManager.getInstance().getLoginedUser().getUid(),
                email,
                password,
                1,
                new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        _context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UGBindingManager.getInstance().onBindingSuccess(7,data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        _context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UGBindingManager.getInstance().onBindingFailed(7,code,msg);
                            }
                        });
                    }
                });
    }

    /**
     * Email and verification code variant. It mirrors LmdBindWithEmailPWD with the code in place
     * of the password.
     */
    public void LmdBindWithEmailVer(final Activity _context,String email, String verifyCode){
        UserApi.BindLmdAccountWithEmailVef(1, _context,
                SDKManager.getInstance().getLoginedUser().getUid(),
                email,
                verifyCode,
                1,
                new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        _context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UGBindingManager.getInstance().onBindingSuccess(7,data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        _context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UGBindingManager.getInstance().onBindingFailed(7,code,msg);
                            }
                        });
                    }
                });
    }

}
