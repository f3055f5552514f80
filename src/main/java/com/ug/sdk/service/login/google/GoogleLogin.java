/*
 * Wraps the Google Sign-In client as a login component for UGLoginManager. login drops any
 * existing client, runs init to build a fresh one with the configured web client id and sign it
 * out, then launches the sign-in intent with RC_SIGN_IN and keeps a weak reference to the
 * activity. The host must forward its activity result to onActivityResult, which extracts the
 * account and sends its id and id token, with the current SDK user's uid, to
 * UserApi.changePlatformLogin. The server reply is posted to the activity's UI thread and reported
 * to UGLoginManager, and every report in this class uses the first argument 3.
 */
package com.ug.sdk.service.login.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.ILoginComponent;
import com.ug.sdk.service.login.UGLoginManager;

import java.lang.ref.WeakReference;

public class GoogleLogin implements ILoginComponent {
    /**
     * Set just before the sign-in screen is launched and read only after the result arrives, by
     * verify and by the non-cancel error path in handleLoginResult; the weak reference does not
     * keep the activity alive.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Built by init and replaced on each login; logout calls it directly.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Makes init return early on repeat calls; login clears it so each login builds a new client.
     */
    private volatile boolean inited = false;

    //用户发起登录时，存储的请求码，登录成功之后回调时传递的参数
    public static final int RC_SIGN_IN = 9001;

    /**
     * Reports a failure with an empty message; callers pass -1 for setup or activity problems and
     * 1 for a cancelled sign-in.
     */
    private void CallbackError(int code){
        UGLoginManager.getInstance().onLoginFailed(3, code, "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UGSDK", "onActivityResult called in google login plugin.requestCode:" + requestCode);
        Log.e("DBG", "=============="+"Login");

        // Only the result of the intent launched in _GoogleLogin is handled; any other request
        // code is ignored here.
        if (requestCode==RC_SIGN_IN) {
            //验证登录
            handleLoginResult(data);
        }
    }

    @Override
    public void init(Activity activity) {
        try{
            // Returns without reporting anything, so a second init keeps the existing client and
            // its sign-in state.
            if(inited){
                Log.w("UGSDK", "GoogleLogin init already. just ignore.");
                return;
            }

            //GlobalConfig中配置的web client id
            String clientID = GlobalConfig.getInstance().getGoogleWebClientID();
            // An empty or null id leaves inited false, which also makes _GoogleLogin return before
            // launching sign-in.
            if(TextUtils.isEmpty(clientID)){
                Log.e("UGSDK", "GoogleLogin init failed. google web client id is not set in manager console.");
                CallbackError(-1);
                return;
            }

            // requestIdToken below needs this web client id; the id token it yields is what verify
            // later sends to the server.
            Log.d("UGSDK", "begin to call google login component. curr web client id:" + clientID);

            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(clientID)
                    .requestEmail()
                    .build();

            // Build a GoogleSignInClient with the options specified by gso.
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
            //创建后立即登出
            mGoogleSignInClient.signOut();
            // inited is set only after the client is built and signed out. A throw in either step
            // leaves it false, and the catch below reports the failure.
            inited = true;
        }
        catch (Exception e){
            // Any throw from building or signing out the client lands here, clears the flag so the
            // next call retries, and reports -1.
            Log.e("UGSDK", "GoogleLogin init failed with exception.", e);
            inited = false;
            e.printStackTrace();
            CallbackError(-1);
        }
    }

    @Override
    public void login(Activity activity) {
        try{
            Log.d("UGSDK", "GoogleLogin login called.");
            // Both branches reach _GoogleLogin. When a client exists, it is dropped and inited is
            // cleared so init rebuilds it with the current activity and client id.
            if(mGoogleSignInClient != null) {
                //丢弃旧的client，重新初始化
                mGoogleSignInClient = null;
                inited = false;

                _GoogleLogin(activity);
            }else {
                _GoogleLogin(activity);
            }
        }
        catch (Exception e){
            Log.e("UGSDK", "GoogleLogin login failed with exception.", e);
            e.printStackTrace();
            String errorInfo = "google login failed with exception:" + e.getMessage();
            UGLoginManager.getInstance().onLoginFailed(3, -1, errorInfo);
        }
    }

    /**
     * Runs init for this activity, then starts the sign-in screen; the outcome comes back through
     * onActivityResult with RC_SIGN_IN.
     */
    private void _GoogleLogin(Activity activity){
        init(activity);
        // A failed init has already reported -1 to UGLoginManager.
        if(!inited){
            Log.e("UGSDK", "google login init failed.");
            return;
        }

        // Stored before launching so handleLoginResult and verify can reach the activity after the
        // sign-in screen returns.
        activityRef = new WeakReference<Activity>(activity);
        //传递请求代码
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void logout(Activity activity) {
        try{
            // The listener only logs; failures here, including any thrown exception, are logged
            // and nothing is reported to UGLoginManager.
            mGoogleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Log.d("UGSDK", "google logout complete.");
                }
            });
        }
        catch (Exception e){
            Log.e("UGSDK", "GoogleLogin logout failed with exception.", e);
            e.printStackTrace();
        }
    }

    private void handleLoginResult(Intent data){
        try {
            // getResult(ApiException.class) throws when sign-in did not succeed, so reaching
            // verify means an account object was returned.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            // Signed in successfully.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            Log.d("UGSDK", "google login result. open id: "+account.getId() + "; account:"+account.getAccount()+
                    ";"+account.getDisplayName()+";serverAuthCode:"+account.getServerAuthCode()+";token:"+account.getIdToken());
            //登录服务器验证
            verify(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.e("UGSDK", "signInResult:failed code=" + e.getStatusCode(), e);

            // A user cancellation maps to code 1 with an empty message; any other status reports
            // -1 with a localized message looked up through the stored activity.
            if(e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED){
                CallbackError(1);
            }
            else{
                UGLoginManager.getInstance().onLoginFailed(3, -1,
                        ResourceUtils.getString(activityRef.get(), "R.string.ug_10509"));
            }
        }
    }

    /**
     * A live activity is needed because both server replies are delivered through its
     * runOnUiThread; a missing or finishing activity reports -1 instead of calling the server.
     */
    private void verify(final GoogleSignInAccount account){
        final Activity activity = activityRef.get();
        if(activity == null || activity.isFinishing()){
            Log.e("UGSDK", "GoogleLogin verify failed. activity is null");
            CallbackError(-1);
            return;
        }

        Log.d("UGSDK", "begin to call verify in google login component");
        // The current SDK user's uid is sent along with the Google id and id token.
        UGUser loginedUser = SDKManager.getInstance().getLoginedUser();

        UserApi.changePlatformLogin(1, activity, 3, account.getId(), account.getIdToken(), loginedUser.getUid(), new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                //从子线程回到主线程
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UGLoginManager.getInstance().onLoginSuccess(3, data);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "google login failed. code:"+code+"; msg:"+msg);
                //从子线程回到主线程
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UGLoginManager.getInstance().onLoginFailed(3, code, msg);
                    }
                });
            }
        });
    }
}
