/*
 * Logs the device's last account back in. It reads the stored uid and token and fails at once with
 * code -1 when either is empty. Otherwise it sends them to the token-login API and posts the API's
 * success or failure to UGLoginManager on the UI thread, always tagged as login type 8.
 */
package com.ug.sdk.service.login.token;

import android.app.Activity;
import android.content.Intent;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.login.ILoginComponent;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.store.UserStore;

/**
 * Token login (type 8): logs the last account in again with the uid and token that the last
 * successful login stored on the device.
 */
public class TokenLogin implements ILoginComponent {

    /**
     * Needs no setup; login reads everything it uses from UserStore at call time.
     */
    @Override
    public void init(Activity activity) {

    }

    @Override
    public void login(final Activity activity) {
        String uid = UserStore.getInstance().getLastUid();
        String token = UserStore.getInstance().getLastToken();
        // Checked before any request, so an empty value never reaches the server; this failure is
        // reported synchronously on the caller's thread.
        if (uid.isEmpty() || token.isEmpty()) {
            Log.e("UGSDK", "token login failed. no account logged in on this device before.");
            UGLoginManager.getInstance().onLoginFailed(8, -1, "no stored login token.");
            return;
        }
        UserApi.tokenLogin(uid, token, new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {
                // UGLoginManager is always handed the result on the UI thread, whichever thread
                // the API calls back on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UGLoginManager.getInstance().onLoginSuccess(8, data);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "token login failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UGLoginManager.getInstance().onLoginFailed(8, code, msg);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void logout(Activity activity) {
        // Only warns; no stored uid or token is cleared here.
        Log.w("UGSDK", "TokenLogin doesn't support logout");
    }
}
