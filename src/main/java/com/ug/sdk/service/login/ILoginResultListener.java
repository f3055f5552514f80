/*
 * Receives a login's outcome: the logged-in user, or an error code and message.
 */
package com.ug.sdk.service.login;

import com.ug.sdk.data.UGUser;

public interface ILoginResultListener {

    void onLoginSuccess(UGUser user);

    void onLoginFailed(int code, String msg);
}
