/*
 * Implements the Facebook login component. init registers a callback on the Facebook LoginManager,
 * and login starts a read-permission login asking for email. Facebook's activity result is fed in
 * through onActivityResult from UGLoginManager. On a Facebook success, verify sends the Facebook
 * user id and token, with the logged-in SDK user's uid, to UserApi.changePlatformLogin. The
 * server's answer is reported to UGLoginManager as login type 4. Cancels, Facebook errors, init
 * exceptions and server errors each end in UGLoginManager.onLoginFailed.
 */
package com.ug.sdk.service.login.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.ILoginComponent;
import com.ug.sdk.service.login.UGLoginManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class FacebookLogin implements ILoginComponent {
    /**
     * Created once by a successful init; onActivityResult forwards to it only when it exists.
     */
    CallbackManager callbackManager ;
    LoginManager loginManager ;

    /**
     * Set only after the callback is registered. An exception during init leaves it false, so the
     * next login retries init.
     */
    private volatile boolean inited = false;
    /**
     * Held weakly so a pending login does not keep the activity alive. verify fails with -2 if the
     * activity was collected or is finishing.
     */
    private WeakReference<Activity> activityRef ;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UGSDK","onActivityResult called in facebook login.requestCode:" + requestCode);
        if(callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void init(Activity context) {
        try {
            // Repeat calls return early, so only the first successful init creates the
            // CallbackManager and registers the callback.
            if(inited){
                Log.w("UGSDK", "FacebookLogin init already. just ignore.");
                return;
            }

            callbackManager = CallbackManager.Factory.create();

            loginManager = LoginManager.getInstance();
            loginManager.registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.d("UGSDK", "facebook login success. facebook user id:" + loginResult.getAccessToken().getUserId() + ";token:" + loginResult.getAccessToken().getToken());
                            // 认证成功之后。通知服务器并完成登陆。
                            verify(loginResult);
                        }

                        @Override
                        public void onCancel() {
                            Log.d("UGSDK", "facebook login failed. user cancel");
                            // Cancel is reported as code 1, distinct from the -1 used for Facebook
                            // errors.
                            UGLoginManager.getInstance().onLoginFailed(4 , 1 , "Facebook login canceled.");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.e("UGSDK", "facebook login failed with exception:" + exception.getMessage());
                            exception.printStackTrace();
                            UGLoginManager.getInstance().onLoginFailed(4 , -1 , "Facebook login failed.");
                        }
                    });
            inited = true;
        }catch (Exception e){
            Log.e("UGSDK", "facebookLogin init failed with exception.", e);
            inited = false;
            e.printStackTrace();

            // An init failure is reported right away. When login called init, it then sees inited
            // still false and reports a second failure. UGLoginManager drops that one because the
            // first already cleared the listener.
            UGLoginManager.getInstance().onLoginFailed(4 , -1 , "Facebook login failed with exception:" + e.getMessage());
        }
    }

    @Override
    public void login(Activity activity) {
        try {

            Log.d("UGSDK", "Facebook login called.");
            if(!inited){
                Log.d("UGSDK", "Facebook not inited. just call init to retry");
                init(activity);
            }
            if(!inited){
                Log.e("UGSDK", "Facebook login init failed.");
                UGLoginManager.getInstance().onLoginFailed(4 , -1 , "Facebook login init failed.");
                return;
            }

            activityRef = new WeakReference<>(activity);

            // An active Facebook session is logged out first, so the new login starts without an
            // existing token.
            if (AccessToken.getCurrentAccessToken() != null && AccessToken.isCurrentAccessTokenActive())   // 可以做Facebook sdk初始化的监听。确定下当前状态
            {
                Log.d("UGSDK", "facebook account is now active. logout first.");
                loginManager.logOut();
            }

            // The outcome comes back through onActivityResult into callbackManager and then to the
            // callback registered in init.
            loginManager.logInWithReadPermissions(activity, Arrays.asList("email"));
        }catch (Exception e){
            e.printStackTrace();
            Log.e("UGSDK", "Facebook login failed with exception:" + e.getMessage());
            UGLoginManager.getInstance().onLoginFailed(4 , -1 ,"Facebook login init failed with exception:" + e.getMessage());
        }
    }

    @Override
    public void logout(Activity activity) {
        // Assumes init has run, since loginManager is only assigned there.
        loginManager.logOut();
    }


    /**
     * 认证成功之后。通知服务器并完成登陆。
     * @param loginResult
     */
    private void verify(LoginResult loginResult){
        // Code -2 with an empty message tells the manager that the activity that started the login
        // is gone.
        final Activity activity = activityRef.get();
        if(activity == null || activity.isFinishing()){
            Log.e("UGSDK", "Facebook verify failed. activity is null");
            UGLoginManager.getInstance().onLoginFailed(4 , -2 , "");
            return ;
        }

        // Requires a logged-in SDK user, because getUid is called on this result directly and the
        // uid travels with the Facebook credentials.
        UGUser loginedUser = SDKManager.getInstance().getLoginedUser();

        UserApi.changePlatformLogin(1, activity, 4 , loginResult.getAccessToken().getUserId(),
                loginResult.getAccessToken().getToken(), loginedUser.getUid(), new IApiListener<UGUser>(){

                    @Override
                    public void onSuccess(final UGUser data) {
                        // Posted to the UI thread so UGLoginManager's listener runs on the main
                        // thread.
                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        UGLoginManager.getInstance().onLoginSuccess(4 , data);
                                    }
                                }
                                );
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "Facebook login failed. code:" + code + "; msg:"  + msg);
                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Code 1 shows the server's message as a tip, and 404
                                        // shows a fixed tip. Both then report code 1 with an empty
                                        // message, the same code as a user cancel. Any other code
                                        // passes through with its message.
                                        if(code == 1 ){
                                            ResourceUtils.showTip(activity,  msg);
                                            UGLoginManager.getInstance().onLoginFailed(4 , 1 , "");
                                        }else if (code==404){
                                            ResourceUtils.showTip(activity,  "R.string.ug_110008");
                                            UGLoginManager.getInstance().onLoginFailed(4 , 1 , "");
                                        }else{
                                            UGLoginManager.getInstance().onLoginFailed(4 , code , msg);
                                        }
                                    }
                                }
                        );
                    }
                });
    }



}
