// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: logs in by starting the Facebook
// app for a result; the answer comes back through the host Activity's onActivityResult into
// CallbackManager.onActivityResult. RESULT_OK with EXTRA_USER_ID and EXTRA_TOKEN signs the user in,
// RESULT_CANCELED is a cancel, anything else an error. EXTRA_NAME loads the Profile at once;
// without it the Profile is still loading, until Profile.setCurrentProfile is called.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** Request code of the login activity. */
    public static final int REQUEST_CODE = 6401;
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String FACEBOOK_LOGIN_ACTIVITY = "com.facebook.katana.ProxyAuth";
    /** Extra of the login intent: the requested read permissions. */
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Extras of the answer. */
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_NAME = "name";

    private static final String TAG = "FacebookSDK";
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent();
        intent.setClassName(FACEBOOK_PACKAGE, FACEBOOK_LOGIN_ACTIVITY);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        Log.d(TAG, "login with read permissions " + permissions);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "login canceled");
            callback.onCancel();
            return true;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK || userId == null || token == null) {
            Log.d(TAG, "login failed, result code " + resultCode);
            callback.onError(new FacebookException("Facebook login failed, result code " + resultCode));
            return true;
        }
        AccessToken accessToken = new AccessToken(token, userId);
        AccessToken.setCurrentAccessToken(accessToken);
        if (data.hasExtra(EXTRA_NAME)) {
            Profile.setCurrentProfile(new Profile(data.getStringExtra(EXTRA_NAME)));
        }
        Log.d(TAG, "logged in as " + userId);
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
