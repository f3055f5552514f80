/*
 * Binds or unbinds the logged-in user's account to a Facebook identity. binding and unbinding
 * record the operation kind in bindApiType and call execute, which runs init if needed, remembers
 * the activity and starts a Facebook login. The login result reaches the shared callback manager
 * through onActivityResult, and the callback registered in init gets the profile name and calls
 * verify. verify sends the Facebook user id, token and name to UserApi.bindOtherPlat and reports
 * the outcome to UGBindingManager on the UI thread, as a binding or unbinding result depending on
 * bindApiType. fbname carries the profile name from login to verify and is cleared after each
 * server reply or failed verify.
 */
package com.ug.sdk.service.binding.impl;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.binding.IBindingComponent;
import com.ug.sdk.service.binding.UGBindingManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/// <summary>
/// facebook绑定组件
/// </summary>
public class FacebookBinding implements IBindingComponent {
    /// <summary>
    /// 初始化状态
    /// </summary>
    private volatile boolean inited = false;
    /**
     * Held weakly so a pending login does not keep the activity alive. It is set in execute and
     * read in verify, which fails with -2 if the activity is gone or finishing.
     */
    private WeakReference<Activity> activityRef;
    /// <summary>
    /// FB回调
    /// </summary>
    CallbackManager callbackManager;
    /**
     * This is 1 while binding and 2 while unbinding. It picks which UGBindingManager method
     * receives every result, and any value other than 1, including the initial 0, sends errors
     * down the unbinding failure path.
     */
    private int bindApiType = 0;
    /**
     * A single-element array so the anonymous callbacks can write the name. It stays empty until a
     * profile name is stored and is emptied again after each server reply or failed verify.
     */
    final String[] fbname ={""};
    /// <summary>
    /// onActivityResult回调，在外部activity全局执行，主要给FB/Google使用的
    /// </summary>
    /// <param name="requestCode">请求码</param>
    /// <param name="resultCode">结果码</param>
    /// <param name="data">返回的intent数据</param>
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UGSDK","onActivityResult facebook:" + requestCode);
        // This is null until init has run, and results that arrive before then are dropped.
        if(callbackManager != null){
            // Hands the result to the Facebook SDK, which then calls the callback registered in
            // init.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /// <summary>
    /// 初始化
    /// </summary>
    /// <param name="activity"></param>
    @Override
    public void init(Activity activity) {
        try {
            //先注销
            LoginManager.getInstance().logOut();
            // Uses the callback manager owned by SDKManager, so onActivityResult here feeds the
            // same instance the login callback is registered on.
            callbackManager = SDKManager.callbackManager;
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    //登录成功，去验证数据
                    Log.d("UGSDK", "facebook login success. facebook user id:" + loginResult.getAccessToken().getUserId());
                    // The profile may not be loaded yet right after login. When it is loaded, the
                    // name is taken at once and verification starts.
                    Profile profile = Profile.getCurrentProfile();
                    if (profile != null){
                        fbname[0] = profile.getName();
                        verify(loginResult);
                    } else {
                        //资料尚未加载时，等待资料变更后再校验
                        new ProfileTracker() {
                            @Override
                            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                // Verifies only when a profile arrives and no name has been stored
                                // yet, so a later profile change does not send a second request.
                                if(currentProfile != null && fbname[0] == ""){
                                    fbname[0] = currentProfile.getName();
                                    // One verify per login: a later profile change must not
                                    // send this login's result again.
                                    stopTracking();
                                    verify(loginResult);
                                }
                            }
                        };
                    }
                }

                @Override
                public void onCancel() {
                    //登录取消
                    Log.d("UGSDK", "facebook login failed. user cancel");
                    // A cancelled login is reported as -1 to the binding or unbinding failure path
                    // chosen by bindApiType.
                    CallbackError(-1);
                }

                @Override
                public void onError(FacebookException e) {
                    //登录异常
                    Log.d("UGSDK", "facebook login failed with exception:" + e.getMessage());
                    e.printStackTrace();
                    // Facebook SDK errors are reported as -2.
                    CallbackError(-2);
                }
            });
            inited = true;
        } catch (Exception e) {
            Log.e("UGSDK", "facebook init failed with exception.", e);
            // Leaves inited false so execute tries init again on the next call; the failure is
            // reported as -2 under the current bindApiType.
            inited = false;
            e.printStackTrace();
            CallbackError(-2);
        }
    }

    /**
     * Reports a failure with an empty message to UGBindingManager under id 4: a binding failure
     * when bindApiType is 1 and an unbinding failure otherwise.
     */
    private void CallbackError(int errCode){
        if (bindApiType == 1) {
            UGBindingManager.getInstance().onBindingFailed(4,errCode,"");
        } else{
            UGBindingManager.getInstance().onUnBindingFailed(4,errCode,"");
        }
    }

    /// <summary>
    /// 执行绑定
    /// </summary>
    /// <param name="activity"></param>
    @Override
    public void binding(Activity activity) {
        // Set before the checks, so even an early return leaves the component in binding mode.
        bindApiType = 1;
        UGUser ugUser = SDKManager.getInstance().getLoginedUser();
        // No logged-in user, or a user who is already bound, is refused with -2.
        if (ugUser == null){
            CallbackError(-2);
            return;
        }
        if (ugUser.isBind()){
            CallbackError(-2);
            return;
        }
        execute(activity);
    }

    /// <summary>
    /// 执行解绑
    /// </summary>
    /// <param name="activity"></param>
    @Override
    public void unbinding(Activity activity) {
        // verify sends the logged-in user's uid, so without a logged-in user this is refused
        // with -2.
        bindApiType = 2;
        if (SDKManager.getInstance().getLoginedUser() == null){
            CallbackError(-2);
            return;
        }
        execute(activity);
    }

    /// <summary>
    /// 执行
    /// </summary>
    /// <param name="activity"></param>
    private void execute (Activity activity) {
        try {
            Log.d("UGSDK", "Facebook login called.");
            //调用初始化
            if (!inited) {
                Log.d("UGSDK", "Facebook not inited. just call init to retry");
                init(activity);
            }
            // Stops here when the retried init did not succeed; init has already reported -2.
            if (!inited) {
                Log.e("UGSDK", "Facebook login init failed.");
                return;
            }
            // Stored only after init succeeds; verify needs it to be set before the login result
            // arrives.
            activityRef = new WeakReference<>(activity);
            //判断当前用户是否有登录，如果有的话，先logout，再发起loginWithReadPermissions
            if (AccessToken.isCurrentAccessTokenActive()) {
                Log.d("UGSDK", "facebook account is now active. logout first.");
                LoginManager.getInstance().logOut();
            }
            // Asks for public_profile and email; the result comes back through onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        } catch (Exception e){
            e.printStackTrace();
            Log.e("UGSDK", "Facebook login failed with exception:" + e.getMessage());
            CallbackError(-2);
        }
    }

    /// <summary>
    /// 去校验数据
    /// </summary>
    /// <param name="loginResult">登录返回的结果</param>
    private void  verify (final LoginResult loginResult) {
        Log.d("FHY", loginResult.toString());
        // activityRef was set in execute, and verify is reached only through a login started
        // there.
        final Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            Log.e("UGSDK", "Facebook verify failed. activity is null");
            // Emptied as after a server reply, so the next login can store its name.
            fbname[0] = "";
            CallbackError(-2);
            return;
        }
        Log.d("ugsdk", "facebook bind" + fbname[0]);
        // Sends the logged-in uid, the Facebook user id, id 4, bindApiType, the access token and
        // the profile name. The same call serves both binding and unbinding, told apart by
        // bindApiType.
        UserApi.bindOtherPlat(activity,
                SDKManager.getInstance().getLoginedUser().getUid(),
                loginResult.getAccessToken().getUserId(),
                4,
                bindApiType,
                loginResult.getAccessToken().getToken(),
                fbname[0],
                new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        Log.d("UGSDK", "Facebook binding Success.");
                        // Listener results are posted to the UI thread before they reach
                        // UGBindingManager.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //调用到了绑定管理中心进行绑定成功的处理
                                if (bindApiType == 1) {
                                    UGBindingManager.getInstance().onBindingSuccess(4,data);
                                } else
                                    UGBindingManager.getInstance().onUnBindingSuccess(4,data);
                                // Emptying the name lets the ProfileTracker path of the next login
                                // store a fresh name.
                                fbname[0] = "";
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.d("UGSDK", "Facebook binding failed. code:" + code + "; msg:" + msg);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //调用到了绑定管理中心进行绑定失败的处理
                                if (bindApiType == 1) {
                                    UGBindingManager.getInstance().onBindingFailed(4,code,msg);
                                } else
                                    UGBindingManager.getInstance().onUnBindingFailed(4,code,msg);
                                // The name is emptied on failure too, for the same reason.
                                fbname[0] = "";
                            }
                        });
                    }
                });
    }
}
