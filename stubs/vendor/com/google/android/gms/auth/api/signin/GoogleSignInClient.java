// Stand-in for Google Sign-In's GoogleSignInClient: makes the intent that starts the sign-in in
// Google Play services; the answer comes back to the host Activity's onActivityResult.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.setPackage(GoogleSignIn.GMS_PACKAGE);
        intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        intent.putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.requestEmail);
        return intent;
    }

    /** Nothing is cached on this side, so signing out completes at once. */
    public Task<Void> signOut() {
        Log.d("GoogleSignIn", "sign out");
        return Tasks.forResult(null);
    }
}
