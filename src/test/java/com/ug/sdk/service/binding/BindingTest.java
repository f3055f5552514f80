/*
 * Drives account binding against the test server, with Google (type 3) and Facebook (type 4)
 * sign-ins answered by made-up result intents, refusals with their codes and toasts, a late
 * Facebook profile, and LMD phone or email accounts. Most tests log in as a visitor first, then
 * check the returned user, the user record on the server and that SDKManager holds that same user
 * object. Results of run are either a UGUser or a "code:message" string, which LoginTest's user
 * and assertFailed helpers tell apart.
 */
package com.ug.sdk.service.binding;

import android.content.Intent;
import android.os.Looper;

import com.facebook.Profile;
import com.facebook.login.LoginManager;

import com.ug.sdk.SdkTestBase;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.LoginTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import static android.app.Activity.RESULT_OK;
import static com.ug.sdk.service.login.LoginTest.answer;
import static com.ug.sdk.service.login.LoginTest.assertFailed;
import static com.ug.sdk.service.login.LoginTest.fresh;
import static com.ug.sdk.service.login.LoginTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BindingTest extends SdkTestBase {

    /** As BindingDialog does: activity results go to the binding components. */
    @Before
    public void routeResultsToBinding() {
        SDKManager.getInstance().SetBinding(true);
    }

    /**
     * Starts a bind of the given type and answers the sign-in it opens with this account id and
     * token1; returns what the callback received.
     */
    private Object bind(int type, String id) {
        return run(r -> {
            UGBindingManager.getInstance().binding(activity, type, r);
            answer(activity, RESULT_OK, LoginTest.account(type, id, "token1"));
        });
    }

    @Test
    public void bindAndUnbindGoogleAndFacebook() throws Exception {
        String uid = visitorLogin().getUid();
        // 3 and 4 pick the Google and Facebook answer forms built by LoginTest.account.
        for (int type : new int[]{3, 4}) {
            String id = "id" + fresh();
            UGUser bound = user(bind(type, id));
            assertEquals(uid, bound.getUid());
            assertTrue(bound.isBind());
            assertTrue(bound.GetBindAccountType(type));
            JSONObject onServer = server.user(uid);
            assertEquals(1, onServer.getInt("isBind"));
            assertEquals(id, onServer.getString("otherAccount"));
            // The stored name is the email for Google and the display name for Facebook, which
            // account builds as id + "@mail.test" and "F " + id.
            assertEquals(type == 3 ? id + "@mail.test" : "F " + id, onServer.getString("otherPlatName"));
            assertSame(bound, SDKManager.getInstance().getLoginedUser());

            // Unbinding also opens a sign-in, answered here with a new token for the same account
            // id.
            UGUser unbound = user(run(r -> {
                UGBindingManager.getInstance().unbinding(activity, type, r);
                answer(activity, RESULT_OK, LoginTest.account(type, id, "token2"));
            }));
            assertFalse(unbound.isBind());
            assertEquals(0, server.user(uid).getInt("isBind"));
            assertSame(unbound, SDKManager.getInstance().getLoginedUser());
        }
    }

    @Test
    public void bindingRefusals() throws Exception {
        // With no one logged in, binding fails with -1 and its toast shows once the main looper
        // has run; unbinding fails with -2. Neither call starts a sign-in activity, as the null
        // check below proves.
        assertFailed(-1, run(r -> UGBindingManager.getInstance().binding(activity, 3, r)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
        assertFailed(-2, run(r -> UGBindingManager.getInstance().unbinding(activity, 4, r)));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        visitorLogin();
        String id = "id" + fresh();
        user(bind(3, id));
        // While Google is bound, a Facebook bind is refused with -2.
        assertFailed(-2, run(r -> UGBindingManager.getInstance().binding(activity, 4, r)));
        // A bound user is refused by the component before the server is asked, in a new process too.
        activity = LoginTest.restart(false);
        visitorLogin();
        assertFailed(-2, run(r -> UGBindingManager.getInstance().binding(activity, 3, r)));
        assertEquals("Bound to another account", ShadowToast.getTextOfLatestToast());

        activity = LoginTest.restart(true);
        // Routing is set again for the new process because bind below answers a sign-in, which
        // must reach the binding components.
        SDKManager.getInstance().SetBinding(true);
        visitorLogin();
        // On a new device the visitor is another account, so the Google id bound above is refused
        // by the server with 10003.
        assertFailed(10003, bind(3, id));
    }

    /** A Facebook sign-in whose profile loads only after the login result. */
    private Object profileLoadsLater(Consumer<Result> call, String id) {
        // The sign-in answer has no name and the profile is set only after answering, so the name
        // can only reach the server through the late profile, as the otherPlatName check in the
        // test below shows.
        return run(r -> {
            call.accept(r);
            Intent noName = LoginTest.account(4, id, "token1");
            noName.removeExtra(LoginManager.EXTRA_NAME);
            answer(activity, RESULT_OK, noName);
            Profile.setCurrentProfile(new Profile("F " + id));
        });
    }

    @Test
    public void aLateFacebookProfileVerifiesItsOwnLoginOnly() {
        String uid = visitorLogin().getUid();
        String id = "id" + fresh();
        UGBindingManager m = UGBindingManager.getInstance();
        // Binding through a late profile stores "F " + id as the name of the bound account.
        assertTrue(user(profileLoadsLater(r -> m.binding(activity, 4, r), id)).isBind());
        assertEquals("F " + id, server.user(uid).optString("otherPlatName"));
        // Signing in with another Facebook account doesn't unbind this one.
        assertFailed(10004, profileLoadsLater(r -> m.unbinding(activity, 4, r), "id" + fresh()));
        assertEquals(id, server.user(uid).optString("otherAccount"));
    }

    @Test
    public void aGoogleSetupFailureIsTheBindingsAloneAndALoginGoesOn() throws Exception {
        visitorLogin();
        // An empty web client id makes the Google binding fail with -2, while the login started
        // just before must still end with a user.
        configure("ug.google.webClientID", "");
        Result login = new Result();
        SDKManager.getInstance().login(activity, -1, login);
        assertFailed(-2, run(r -> UGBindingManager.getInstance().binding(activity, 3, r)));
        // Polled because the login finishes in the background, after the binding has already
        // failed.
        await(() -> login.value.get() != null);
        assertTrue(login.value.get() instanceof UGUser);
    }

    @Test
    public void lmdbindingMakesAnAccountOnce() throws Exception {
        String uid = visitorLogin().getUid();
        String prefix = "+853", number = fresh();
        // register sends a phone code and binds an LMD account with it; the server stores prefix
        // and number joined, e.g. "+853" followed by the number.
        UGUser user = LoginTest.register(activity, prefix, number, "secret1", "");
        assertTrue(user.isLmdBind());
        assertEquals(number, user.getPhone());
        assertEquals(prefix, user.getPhonePrefix());
        assertEquals(prefix + number, server.user(uid).getString("lmdAccount"));
        assertSame(user, SDKManager.getInstance().getLoginedUser());

        // A second LMD bind with another number is refused with 10106, even with a valid code for
        // that number.
        String other = fresh();
        String code = LoginTest.phoneCode(activity, prefix, other);
        assertFailed(10106, run(r -> UGBindingManager.getInstance().lmdbinding(activity, prefix, other,
                "secret1", "secret1", code, "", r)));
    }

    @Test
    public void lmdBindFormsBindTheUsersOwnAccountOnly() throws Exception {
        String uid = visitorLogin().getUid();
        String prefix = "+86", number = fresh(), email = number + "@mail.test";
        LoginTest.register(activity, prefix, number, "secret1", email);
        UGBindingManager m = UGBindingManager.getInstance();
        // Each of the four forms binds the account registered above to the same user, by phone or
        // email and by password or code.
        UGUser user = user(run(r -> m.LmdBindWithPhonePWD(activity, prefix, number, "secret1", r)));
        assertTrue(user.isLmdBind() && uid.equals(user.getUid()) && number.equals(user.getPhone()));
        String code = LoginTest.phoneCode(activity, prefix, number);
        assertTrue(user(run(r -> m.LmdBindWithPhoneVer(activity, prefix, number, code, r))).isLmdBind());
        assertTrue(user(run(r -> m.LmdBindWithEmailPWD(activity, email, "secret1", r))).isLmdBind());
        String mailCode = LoginTest.mailCode(activity, email);
        assertTrue(user(run(r -> m.LmdBindWithEmailVer(activity, email, mailCode, r))).isLmdBind());

        // On a new device the visitor is another user, so binding the first user's phone account
        // is refused with 10106.
        activity = LoginTest.restart(true);
        visitorLogin();
        assertFailed(10106, run(r -> UGBindingManager.getInstance().LmdBindWithPhonePWD(activity, prefix, number,
                "secret1", r)));
    }
}
