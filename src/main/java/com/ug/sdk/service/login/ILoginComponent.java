package com.ug.sdk.service.login;

import android.app.Activity;
import android.content.Intent;

/**
 * One login type. It reports to UGLoginManager's onLoginSuccess or onLoginFailed.
 */
public interface ILoginComponent {

    void init(Activity activity);

    void login(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void logout(Activity activity);
}
