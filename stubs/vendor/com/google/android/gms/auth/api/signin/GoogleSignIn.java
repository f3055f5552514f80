// Stand-in for Google Sign-In's GoogleSignIn entry point: makes clients and reads the sign-in
// answer. The answer's extras EXTRA_ID, EXTRA_ID_TOKEN, EXTRA_EMAIL, EXTRA_DISPLAY_NAME carry the
// account; EXTRA_STATUS_CODE carries a failure; an answer without an account (the user backed out)
// fails with SIGN_IN_CANCELLED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String GMS_PACKAGE = "com.google.android.gms";
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Extras of the sign-in intent. */
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";
    /** Extras of the answer. */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_STATUS_CODE = "status_code";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra(EXTRA_STATUS_CODE)) {
            int code = data.getIntExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_FAILED);
            return Tasks.forException(new ApiException(new Status(code)));
        }
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME)));
    }
}
