package com.ug.sdk.store;

import android.content.Context;

import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.data.UGUser;

/**
 * The logged-in user. The uid and token of the last saved user are also kept on the device, for
 * the token login of a later start.
 */
public class UserStore {

    private static UserStore instance;

    private Context context;
    private UGUser loginedUser;

    public static UserStore getInstance() {
        if (instance == null) {
            instance = new UserStore();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public UGUser getLoginedUser() {
        return loginedUser;
    }

    public void saveLoginedUser(UGUser user) {
        loginedUser = user;
        if (context != null && user != null) {
            StoreUtils.putString(context, "ug_last_uid", user.getUid());
            StoreUtils.putString(context, "ug_last_token", user.getToken());
        }
    }

    public String getLastUid() {
        return StoreUtils.getString(context, "ug_last_uid");
    }

    public String getLastToken() {
        return StoreUtils.getString(context, "ug_last_token");
    }
}
