// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in Google account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public final class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String id, String idToken, String email, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Null: the options never ask for a server auth code. */
    public String getServerAuthCode() {
        return null;
    }

    /** The Android account for the email, null without one. */
    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }
}
