/*
 * Tests each login type against the test server and holds the static helpers that the binding
 * tests reuse: reading a result as a user or as a failure, random numbers, process restarts,
 * made-up Google and Facebook sign-in answers and fetching verification codes. Results of run are
 * a UGUser on success or a "code:message" string on failure. Sign-ins work by letting the SDK
 * start an activity for result and then feeding that activity a made-up answer.
 */
package com.ug.sdk.service.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.ug.sdk.SdkTestBase;
import com.ug.sdk.TestHostActivity;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.binding.UGBindingManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends SdkTestBase {

    public static UGUser user(Object result) {
        // Fails with the actual result in the message rather than a ClassCastException, so a
        // failure code shows up in the report.
        if (!(result instanceof UGUser)) {
            fail("expected a user, got " + result);
        }
        return (UGUser) result;
    }

    public static void assertFailed(int code, Object result) {
        // Matches only the "code:" prefix so the message text may vary, e.g. "10001:third-party
        // token invalid" passes for 10001; String.valueOf keeps a null result from throwing, so it
        // fails with the message instead.
        assertTrue("expected " + code + ", got " + result, String.valueOf(result).startsWith(code + ":"));
    }

    public static String fresh() {
        // Nine digits, 100000000 to 999999998 since the upper bound is exclusive; used as phone
        // numbers and account ids so that runs do not meet data already on the server.
        return String.valueOf(ThreadLocalRandom.current().nextInt(100000000, 999999999));
    }

    /** A new start of the game's process, on this device or on a new one. */
    public static TestHostActivity restart(boolean newDevice) throws Exception {
        freshStart();
        // A new serial makes the SDK see another device, so a visitor login then gets a new
        // account, as visitorLoginKeepsTheDeviceAccount checks.
        if (newDevice) {
            ShadowBuild.setSerial(UUID.randomUUID().toString());
        }
        // A new activity is built for the new process; callers must replace their activity field
        // with the one returned.
        TestHostActivity activity = Robolectric.buildActivity(TestHostActivity.class).setup().get();
        SDKManager.getInstance().init(activity);
        return activity;
    }

    /** The sign-in answer of Google (3) or Facebook (4) for an account. */
    public static Intent account(int type, String id, String token) {
        // Any type other than 3 gets the Facebook form; Google answers carry id, id token, email
        // id + "@mail.test" and display name "G", Facebook answers user id, token and name "F " +
        // id.
        return type == 3
                ? new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, token)
                        .putExtra(GoogleSignIn.EXTRA_EMAIL, id + "@mail.test").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "G")
                : new Intent().putExtra(LoginManager.EXTRA_USER_ID, id).putExtra(LoginManager.EXTRA_TOKEN, token)
                        .putExtra(LoginManager.EXTRA_NAME, "F " + id);
    }

    /** Answers the sign-in activity the SDK started, as the user would. */
    public static void answer(Activity activity, int resultCode, Intent data) {
        // Each answer takes the next started activity-for-result, so it must follow exactly one
        // sign-in the SDK started; if none was started it fails with "no sign-in started".
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no sign-in started", started);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    public static String phoneCode(Activity activity, String prefix, String number) {
        // The code is looked up on the server by prefix and number joined, e.g. "+886" followed by
        // the number.
        run(r -> UserApi.sendPhoneCode(1, activity, number, prefix, r));
        return server.lastCode(prefix + number);
    }

    public static String mailCode(Activity activity, String email) {
        run(r -> UserApi.sendEmailCodeForLogin(1, activity, email, r));
        return server.lastCode(email);
    }

    /** Makes an LMD account for the logged-in user, as LmdAccountRegisterDialog does. */
    public static UGUser register(Activity activity, String prefix, String number, String password, String email) {
        String code = phoneCode(activity, prefix, number);
        // The password goes in twice, as the password and its confirmation.
        return user(run(r -> UGBindingManager.getInstance().lmdbinding(activity, prefix, number, password, password,
                code, email, r)));
    }

    private Object signIn(int type, int resultCode, Intent data) {
        return run(r -> {
            SDKManager.getInstance().login(activity, type, r);
            answer(activity, resultCode, data);
        });
    }

    @Test
    public void visitorLoginKeepsTheDeviceAccount() throws Exception {
        UGUser first = visitorLogin();
        // A visitor account is stored with accountType 1.
        assertEquals(1, server.user(first.getUid()).getInt("accountType"));
        assertSame(first, SDKManager.getInstance().getLoginedUser());
        // A restart on the same device gives back the same uid; only a new device gets a new one.
        activity = restart(false);
        UGUser again = visitorLogin();
        assertEquals(first.getUid(), again.getUid());
        assertSame(again, SDKManager.getInstance().getLoginedUser());
        activity = restart(true);
        assertNotEquals(first.getUid(), visitorLogin().getUid());
    }

    @Test
    public void tokenLoginLogsTheLastAccountInAgain() throws Exception {
        // Type 8 fails with -1 while nothing has logged in yet; after a visitor login and a
        // restart it logs that visitor in again.
        assertFailed(-1, login(8));
        String uid = visitorLogin().getUid();
        activity = restart(false);
        UGUser again = user(login(8));
        assertEquals(uid, again.getUid());
        assertSame(again, SDKManager.getInstance().getLoginedUser());
    }

    @Test
    public void unknownLoginTypesFail() {
        // Types 5 and 7 are refused with -1.
        assertFailed(-1, login(5));
        assertFailed(-1, login(7));
    }

    @Test
    public void googleAndFacebookLoginSwitchTheAccount() throws Exception {
        String visitor = visitorLogin().getUid();
        for (int type : new int[]{3, 4}) {
            String id = "id" + fresh();
            // The first sign-in makes a new account of this type, apart from the visitor; a second
            // sign-in with another token returns the same uid.
            UGUser user = user(signIn(type, RESULT_OK, account(type, id, "token1")));
            assertNotEquals(visitor, user.getUid());
            assertEquals(type, user.getAccountType());
            assertEquals(id, user.getOtherAccount());
            assertEquals(id, server.user(user.getUid()).getString("otherAccount"));
            assertSame(user, SDKManager.getInstance().getLoginedUser());
            assertEquals(user.getUid(), user(signIn(type, RESULT_OK, account(type, id, "token2"))).getUid());
            // A canceled sign-in fails with code 1, an empty token with 10001 and the server's
            // text.
            assertFailed(1, signIn(type, RESULT_CANCELED, null));
            assertEquals("10001:third-party token invalid", signIn(type, RESULT_OK, account(type, id, "")));
        }
    }

    @Test
    public void lmdLoginInAllFourForms() throws Exception {
        visitorLogin();
        String prefix = "+886", number = fresh(), email = number + "@mail.test";
        String uid = register(activity, prefix, number, "secret1", email).getUid();
        // On a new device the visitor is someone else, so each LMD login below must switch back to
        // the registered uid.
        activity = restart(true);
        assertNotEquals(uid, visitorLogin().getUid());
        UGLoginManager m = UGLoginManager.getInstance();
        assertEquals(uid, user(run(r -> m.LmdLoginWithPhonePWD(activity, prefix, number, "secret1", r))).getUid());
        String code = phoneCode(activity, prefix, number);
        assertEquals(uid, user(run(r -> m.LmdLoginWithPhoneVer(activity, prefix, number, code, r))).getUid());
        assertEquals(uid, user(run(r -> m.LmdLoginWithEmailPWD(activity, email, "secret1", r))).getUid());
        String mailCode = mailCode(activity, email);
        assertEquals(uid, user(run(r -> m.LmdLoginWithEmailVer(activity, email, mailCode, r))).getUid());
    }

    @Test
    public void lmdLoginRefusesWrongPasswordOrCode() {
        visitorLogin();
        String prefix = "+852", number = fresh(), email = number + "@mail.test";
        register(activity, prefix, number, "secret1", email);
        UGLoginManager m = UGLoginManager.getInstance();
        assertFailed(10103, run(r -> m.LmdLoginWithPhonePWD(activity, prefix, number, "secret2", r)));
        assertFailed(10103, run(r -> m.LmdLoginWithEmailPWD(activity, email, "secret2", r)));
        // Appending a digit gives a code that cannot match the one sent; wrong codes fail with
        // 10101 and wrong passwords with 10103.
        String code = phoneCode(activity, prefix, number) + "9";
        assertFailed(10101, run(r -> m.LmdLoginWithPhoneVer(activity, prefix, number, code, r)));
        String mailCode = mailCode(activity, email) + "9";
        assertFailed(10101, run(r -> m.LmdLoginWithEmailVer(activity, email, mailCode, r)));
    }
}
