package com.ug.sdk.ui.dialog;

import com.ug.sdk.data.UGUser;

/**
 * Told when an account dialog has changed the logged-in account (or its data). user may be null
 * when only the stored user was updated.
 */
public interface IChanegLoginCallback {
    void onSocailChangeLoginSuccess(UGUser user);
}
