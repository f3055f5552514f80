/*
 * Shows a host Activity wiring the SDK in. onCreate initialises the SDK and at once starts a
 * login, and the login's callbacks store the outcome in uid. The two framework callbacks pass
 * their results straight on: activity results go to SDKManager and permission results go to
 * UGPlatform.
 */
package com.ug.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ug.sdk.UGPlatform;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.ILoginResultListener;

/**
 * A game's Activity as it embeds the SDK: init, the default login, and the two results the
 * Activity hands on to the SDK.
 */
public class GameActivity extends Activity {

    /**
     * Null until a login callback runs, then the uid on success or "" on failure, so a reader
     * polling it can tell "no answer yet" from a failed login; volatile makes the write visible to
     * other threads.
     */
    volatile String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init has to come before login, because it loads the settings and initialises
        // UGLoginManager, which login then goes through.
        SDKManager.getInstance().init(this);
        SDKManager.getInstance().login(this, -1, new ILoginResultListener() {
            @Override
            public void onLoginSuccess(UGUser user) {
                System.out.println("Logged in. uid: " + user.getUid());
                uid = user.getUid();
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                System.out.println("Login failed. code: " + code + "; msg: " + msg);
                uid = "";
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UGPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
