/*
 * Binds or unbinds the logged-in user's account to a Google identity through Google Sign-In.
 * binding and unbinding both go through execute, which records the operation in bindApiType,
 * checks the logged-in user and calls googleLogin. googleLogin rebuilds the sign-in client through
 * init and starts the sign-in activity with RC_SIGN_IN. The host activity's onActivityResult sends
 * that request code to handleLoginResult, which pulls out the account and calls verify; verify
 * sends the Google id, ID token and email to UserApi.bindOtherPlat. Every outcome is reported to
 * UGBindingManager under id 3, as a binding or unbinding result depending on bindApiType.
 */
package com.ug.sdk.service.binding.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.binding.IBindingComponent;
import com.ug.sdk.service.binding.UGBindingManager;

import java.lang.ref.WeakReference;

public class GoogleBinding implements IBindingComponent {
    /**
     * Request code for the sign-in activity; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int RC_SIGN_IN = 9001;

    /**
     * 初始化状态
     */
    private volatile boolean inited = false;

    /**
     * Weak reference to the activity that started sign-in. verify reads it, and so does
     * handleLoginResult when it loads error strings.
     */
    private WeakReference<Activity> activityRef;

    /**
     * google登录客户端
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * This is 1 for binding and 2 for unbinding, assigned first in execute, so every failure of a
     * request is reported as that request's.
     */
    private int bindApiType = 0;

    /**
     * onActivityResult回调，在外部activity全局执行，主要给FB/Google使用的
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回的intent数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UGSDK", "onActivityResult called in google login plugin.requestCode:" + requestCode);
        Log.e("FHY","==============Login");
        // Results with other request codes are ignored here.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            handleLoginResult(data);
        }
    }

    /**
     * 初始化
     * @param activity 上下文
     */
    @Override
    public void init(Activity activity) {
        try {
            // init does nothing once inited is true. execute clears inited and the client before
            // each sign-in so that this code runs again.
            if (inited) {
                Log.w("UGSDK", "GoogleLogin init already. just ignore.");
                return;
            }
            //首先取到google配置的web client id
            String currGoogleWebClientID = GlobalConfig.getInstance().getGoogleWebClientID();
            // A missing web client id aborts init with -2 and leaves inited false, so no client is
            // built.
            if (TextUtils.isEmpty(currGoogleWebClientID)) {
                Log.e("UGSDK", "GoogleLogin init failed. google web client id is not set in manager console.");
                CallbackError(-2);
                return;
            }
            Log.d("UGSDK", "begin to call google login component. curr web client id:" + currGoogleWebClientID);
            //获取google的登录凭据
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(currGoogleWebClientID)
                    .requestEmail()
                    .build();
            //获取客户端
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
            // Clears any cached Google sign-in before the new client is used.
            mGoogleSignInClient.signOut();
            inited = true;
        } catch (Exception e) {
            Log.e("UGSDK", "GoogleLogin init failed with exception.", e);
            // Keeps inited false so the next execute tries init again.
            inited = false;
            e.printStackTrace();
            CallbackError(-2);
        }
    }

    /**
     * Reports a failure with an empty message under id 3: a binding failure when bindApiType is 1
     * and an unbinding failure otherwise.
     */
    private void CallbackError(int errCode){
        if (bindApiType == 1) {
            UGBindingManager.getInstance().onBindingFailed(3,errCode,"");
        } else{
            UGBindingManager.getInstance().onUnBindingFailed(3,errCode,"");
        }
    }

    /// <summary>
    /// 执行绑定
    /// </summary>
    /// <param name="activity"></param>
    @Override
    public void binding(Activity activity) {
        execute(activity,1);
    }

    /// <summary>
    /// 执行解绑
    /// </summary>
    /// <param name="activity"></param>
    @Override
    public void unbinding(Activity activity) {
        execute(activity,2);
    }

    /**
     * _bindApiType is 1 for binding and 2 for unbinding. It is copied into bindApiType first, so
     * failures in the checks are reported as this operation's.
     */
    private void execute (Activity activity,int _bindApiType){
        try {
            bindApiType = _bindApiType;
            UGUser ugUser = SDKManager.getInstance().getLoginedUser();
            // With no logged-in user, shows a tip and reports -2.
            if (ugUser == null) {
                ResourceUtils.showTip(activity, "没有登陆成功，不能绑定账号");
                CallbackError(-2);
                return;
            }
            if(_bindApiType == 1) {
                // Only binding is refused for a user who is already bound; unbinding goes ahead.
                if (ugUser.isBind()) {
                    ResourceUtils.showTip(activity, "R.string.ug_10012");
                    CallbackError(-2);
                    return;
                }
            }
            Log.d("UGSDK","GoogleLogin login called.");
            //调用初始化
            if (!inited){
                Log.d("UGSDK","google not inited. just call init to retry");
                init(activity);
            }
            // Stops here when init failed again; init has already reported -2 under bindApiType.
            if (!inited){
                Log.e("UGSDK","google login init failed.");
                return;
            }
            // Stored before sign-in so verify and handleLoginResult can reach the activity.
            activityRef = new WeakReference<>(activity);

            // Both branches end in googleLogin. When a client exists, it and inited are cleared
            // first so init builds a new client and signs out again.
            if(mGoogleSignInClient != null){
                mGoogleSignInClient = null;
                inited = false;
                googleLogin(activity);
            }else {
                googleLogin(activity);
            }
        } catch (Exception e){
            Log.e("UGSDK","GoogleLogin login failed with exception.",e);
            e.printStackTrace();
            CallbackError(-2);
        }
    }

    private void googleLogin(Activity activity){
        // Rebuilds the client that execute cleared; if inited is already true, init returns at
        // once. A failed init has already reported -2.
        init(activity);
        if(!inited){
            return;
        }
        //发起登录
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back through the host activity's onActivityResult with RC_SIGN_IN.
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * 去校验数据
     * @param acct google账号信息
     */
    private void  verify (GoogleSignInAccount acct) {
        // Fails with -2 when the activity has been collected or is finishing, since the listener
        // below posts its results onto it.
        final Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            Log.e("UGSDK", "GoogleLogin verify failed. activity is null");
            CallbackError(-2);
            return;
        }
        Log.d("UGSDK","begin to call verify in google binding component");
        // Sends the logged-in uid, the Google account id, id 3, bindApiType, the ID token and the
        // email. The same request serves both operations, told apart by bindApiType.
        UserApi.bindOtherPlat(
                activity,
                SDKManager.getInstance().getLoginedUser().getUid(),
                acct.getId(),
                3,
                bindApiType,
                acct.getIdToken(),
                acct.getEmail(),
                new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        // Results are posted to the UI thread before they reach UGBindingManager.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //调用到了绑定管理中心进行绑定成功的处理
                                if (bindApiType == 1) {
                                    UGBindingManager.getInstance().onBindingSuccess(3,data);
                                } else
                                    UGBindingManager.getInstance().onUnBindingSuccess(3,data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "google binding failed. code:" + code + "; msg:" + msg);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //调用到了绑定管理中心进行绑定失败的处理
                                if (bindApiType == 1) {
                                    UGBindingManager.getInstance().onBindingFailed(3,code,msg);
                                } else
                                    UGBindingManager.getInstance().onUnBindingFailed(3,code,msg);
                            }
                        });
                    }
                });
    }

    //异步回调，处理返回的结果
    private void handleLoginResult(Intent data){
        try {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult throws ApiException when sign-in failed, which sends control to the catch
            // block instead of verify.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            Log.d("UGSDK", "google login result. open id: " + account.getId() + "; account:" + account.getAccount() + ";" +account.getDisplayName());
            //调用校验方法
            verify(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.e("UGSDK", "signInResult:failed code=" + e.getStatusCode(),e);
            // A cancelled sign-in is reported as -1. Any other status is reported as -2 with a
            // message loaded from resources.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                //用户取消了
                CallbackError(-1);
            } else {
                if (bindApiType == 1) {
                    // activityRef was set in execute before sign-in started, so the message can be
                    // loaded from that activity.
                    UGBindingManager.getInstance().onBindingFailed(3,-2, ResourceUtils.getString(activityRef.get(), "R.string.ug_10509"));
                } else
                    UGBindingManager.getInstance().onUnBindingFailed(3,-2,ResourceUtils.getString(activityRef.get(), "R.string.ug_10509"));
            }
        }
    }
}
