/*
 * Exercises the account centre dialog and the dialogs it opens by clicking real views under
 * Robolectric, while the fake server from SdkTestBase shows what each action stored. Dialog
 * fragments are looked up by tag once their transactions run. Third-party logins are finished by
 * answering the started activity with LoginTest.answer and LoginTest.account. LmdDialogsTest also
 * uses the static view, closed, click, type, text and installFacebook helpers, so changing them
 * affects both suites. Many steps wait with await, because server calls finish after the click
 * returns.
 */
package com.ug.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ug.sdk.SdkTestBase;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.core.R;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.LoginTest;
import com.ug.sdk.ui.dialog.Common.CommonTipsDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static android.app.Activity.RESULT_OK;
import static com.ug.sdk.service.login.LoginTest.answer;
import static com.ug.sdk.service.login.LoginTest.fresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BindingDialogTest extends SdkTestBase {

    /**
     * The BindingDialog open flags are static and outlive a test; resetting them makes each test
     * start with neither the centre nor the change-account dialog marked open.
     */
    @Before
    public void closedDialogs() {
        BindingDialog._bindDialogOpen = false;
        BindingDialog._changeAccountDialogOpen = false;
    }

    /** The view of the newest open dialog fragment with this tag, once it is open. */
    static View view(Activity activity, String tag) {
        FragmentManager fm = activity.getFragmentManager();
        // Fragment commits run later, so each poll flushes pending transactions before looking the
        // tag up.
        await(() -> {
            fm.executePendingTransactions();
            return fm.findFragmentByTag(tag) != null;
        });
        return ((DialogFragment) fm.findFragmentByTag(tag)).getView();
    }

    static boolean closed(Activity activity, String tag) {
        // Flushes pending transactions first, so a dismiss that was just requested already counts
        // as closed.
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentByTag(tag) == null;
    }

    static void click(View root, int id) {
        View view = root.findViewById(id);
        assertTrue("a user can't click what isn't shown", view.isShown());
        view.performClick();
        // Idling the main looper runs work the click posted, such as fragment commits and toasts,
        // before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text in one step, with no key events.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Without this package the ug_btn_facebook button only toasts ug_110012 and starts nothing, as
     * the first test checks.
     */
    static void installFacebook(Activity activity) {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(app);
    }

    private View open() {
        BindingDialog.showDialog(activity);
        return view(activity, "BindingDialog");
    }

    @Test
    public void rowsShowTheUserAndBindUnbindRedrawThem() {
        String uid = visitorLogin().getUid();
        View v = open();
        assertEquals(uid, text(v, R.id.ug_userid));
        String bind = activity.getString(R.string.ug_10010);
        assertEquals(bind, text(v, R.id.ug_btn_google));
        assertEquals(bind, text(v, R.id.ug_btn_facebook));
        assertEquals(bind, text(v, R.id.ug_btn_lmdaccout));
        assertEquals(View.GONE, v.findViewById(R.id.email_layout).getVisibility());

        // Binding as account type 3 redraws the ug_btn_google row as id plus @mail.test, turns the
        // ug_btn_facebook row to ug_10012 and stores id as otherAccount on the server.
        String id = "g" + fresh();
        click(v, R.id.ug_btn_google);
        answer(activity, RESULT_OK, LoginTest.account(3, id, "t1"));
        await(() -> text(v, R.id.ug_btn_google).equals(id + "@mail.test"));
        assertEquals(activity.getString(R.string.ug_10012), text(v, R.id.ug_btn_facebook));
        assertEquals(id, server.user(uid).optString("otherAccount"));

        // Clicking a bound row unbinds only after the CommonTipsDialog OK and another login
        // answer; the row then shows ug_10010 again.
        click(v, R.id.ug_btn_google);
        click(view(activity, "CommonTipsDialog"), R.id.ug_tips_ok);
        answer(activity, RESULT_OK, LoginTest.account(3, id, "t2"));
        await(() -> text(v, R.id.ug_btn_google).equals(bind));

        // With the package missing, the click toasts and starts nothing; once it is installed, a
        // type 4 bind redraws the row as ug_10015 and the server records accountType 4.
        click(v, R.id.ug_btn_facebook);
        assertEquals(activity.getString(R.string.ug_110012), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        installFacebook(activity);
        click(v, R.id.ug_btn_facebook);
        answer(activity, RESULT_OK, LoginTest.account(4, "f" + fresh(), "t3"));
        await(() -> text(v, R.id.ug_btn_facebook).equals(activity.getString(R.string.ug_10015)));
        assertEquals(4, server.user(uid).optInt("accountType"));
    }

    @Test
    public void afterTheCentreClosesGoogleLoginSwitchesAccount() {
        String uid = visitorLogin().getUid();
        // Closing the centre must leave login free to switch, so the type 3 login that follows
        // returns a user other than the visitor.
        click(open(), R.id.ug_btn_binding_off);
        assertTrue(closed(activity, "BindingDialog"));
        UGUser google = LoginTest.user(run(r -> {
            SDKManager.getInstance().login(activity, 3, r);
            answer(activity, RESULT_OK, LoginTest.account(3, "g" + fresh(), "t"));
        }));
        assertTrue(!uid.equals(google.getUid()));
    }

    @Test
    public void backKeyLeavesTheCentreOpenAndItsCloseButtonLetsItOpenAgain() {
        visitorLogin();
        View v = open();
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("BindingDialog")).getDialog().onBackPressed();
        // The back key is ignored and the view stays shown; only ug_btn_binding_off closes it,
        // after which showDialog opens a new one.
        assertTrue(v.isShown());
        click(v, R.id.ug_btn_binding_off);
        assertTrue(closed(activity, "BindingDialog"));
        assertTrue(open().isShown());
    }

    @Test
    public void changeAccountTipRunsEachButtonsOwnCallback() {
        List<String> clicked = new ArrayList<>();
        // The first callback belongs to the cancel button, labelled ug_11013; the second is null
        // and is never clicked.
        CommonTipsDialog.ShowChangeAccountTips(activity, () -> clicked.add("left"), null);
        View tips = view(activity, "CommonTipsDialog");
        assertEquals(activity.getString(R.string.ug_11013), text(tips, R.id.ug_tips_cancel));
        click(tips, R.id.ug_tips_cancel);
        assertEquals(List.of("left"), clicked);
    }

    @Test
    public void deleteShowsTheDateAndASecondClickCancelsIt() {
        String uid = visitorLogin().getUid();
        View v = open();
        // Deletion takes three clicks: the centre button, the tip's OK, then the confirm button in
        // DeleteAccountDialog.
        click(v, R.id.ug_btn_delete);
        click(view(activity, "CommonTipsDialog"), R.id.ug_tips_ok);
        click(view(activity, "DeleteAccountDialog"), R.id.ug_btn_delete_confirm);
        TextView deletion = v.findViewById(R.id.ug_txt_delete);
        await(() -> deletion.getVisibility() == View.VISIBLE);
        assertEquals(1, server.user(uid).optInt("logOff"));
        // The server's logOffTimestamp is in seconds and the row shows it in UTC as yyyy/MM/dd
        // HH:mm, so 86400 would appear as 1970/01/02 00:00.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long at = Long.parseLong(server.user(uid).optString("logOffTimestamp"));
        assertTrue(deletion.getText().toString().contains(format.format(new Date(at * 1000))));
        assertTrue(closed(activity, "DeleteAccountDialog"));

        // A second click on the delete button cancels with no dialog, clearing logOff both on the
        // server and on the cached logged-in user.
        click(v, R.id.ug_btn_delete);
        await(() -> deletion.getVisibility() == View.GONE);
        assertEquals(0, server.user(uid).optInt("logOff"));
        assertEquals(0, (long) SDKManager.getInstance().getLoginedUser().getLogOff());
    }

    @Test
    public void protocolButtonsOpenTheConfiguredPagesAndNoUserIsTold() {
        View v = open();
        // Opening with nobody logged in shows the ug_10650 toast, but the protocol buttons still
        // work.
        assertEquals(activity.getString(R.string.ug_10650), ShadowToast.getTextOfLatestToast());
        click(v, R.id.ug_btn_user_terms);
        View page = view(activity, "ProtocolWebDialog");
        WebView web = page.findViewById(R.id.ug_protocol_webview);
        // Each protocol button opens ProtocolWebDialog on the URL from GlobalConfig; ug_btn_off
        // closes it so the second button can open a fresh one.
        assertEquals(GlobalConfig.getInstance().getUserProtocolUrl(), shadowOf(web).getLastLoadedUrl());
        click(page, R.id.ug_btn_off);
        assertTrue(closed(activity, "ProtocolWebDialog"));
        click(v, R.id.ug_btn_privacy_agreement);
        web = view(activity, "ProtocolWebDialog").findViewById(R.id.ug_protocol_webview);
        assertEquals(GlobalConfig.getInstance().getPrivacyProtocolUrl(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aGoogleBindingThatFailsAtOnceLeavesNoLoading() throws Exception {
        visitorLogin();
        // An empty web client ID makes the type 3 bind fail straight away, and the loading dialog
        // it created must already be hidden.
        configure("ug.google.webClientID", "");
        click(open(), R.id.ug_btn_google);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());
    }

    @Test
    public void changeAccountSwitchesToGoogleFacebookAndLmd() {
        String lmdUid = visitorLogin().getUid();
        String prefix = GlobalConfig.getInstance().getPhonePrefixs()[0], number = fresh();
        // The phone account is registered while the visitor is logged in, and the type 7 check
        // below expects its login to return lmdUid.
        LoginTest.register(activity, prefix, number, "secret1", "");
        List<String> heard = new ArrayList<>();
        SDKManager.getInstance().setListener(new SDKManager.ISDKListener() {
            public void onPaySuccess(com.ug.sdk.data.UGOrder order) { }
            public void onPayFailed(int code, String msg) { }
            public void onCurrencyCode(int code, String currency) { }
            public void onAccountChanged(UGUser user) { heard.add(user.getUid()); }
        });
        installFacebook(activity);
        View v = open();
        // Opening and closing the change dialog once first checks that ug_btn_off closes it
        // without switching anything.
        click(v, R.id.ug_btn_binding_change);
        click(view(activity, "ChangeAccountDialog"), R.id.ug_btn_off);
        assertTrue(closed(activity, "ChangeAccountDialog"));

        // Types 3 and 4 answer a started login with a fresh account, so each gives a new uid; type
        // 7 fills the phone login dialog and returns lmdUid.
        for (int type : new int[]{3, 4, 7}) {
            // onAccountChanged must fire exactly once per switch, and its user must be the one now
            // logged in.
            int count = heard.size() + 1;
            click(v, R.id.ug_btn_binding_change);
            View change = view(activity, "ChangeAccountDialog");
            if (type == 7) {
                click(change, R.id.ug_btn_change_lmd);
                View lmd = view(activity, "LmdAccountLoginDialog");
                type(lmd, R.id.ug_phone_num_10, number);
                type(lmd, R.id.ug_phone_password_10, "secret1");
                click(lmd, R.id.ug_btn_sendlogin);
            } else {
                click(change, type == 3 ? R.id.ug_btn_change_google : R.id.ug_btn_change_facebook);
                answer(activity, RESULT_OK, LoginTest.account(type, "c" + fresh(), "t"));
            }
            await(() -> heard.size() == count);
            String uid = SDKManager.getInstance().getLoginedUser().getUid();
            assertEquals(uid, heard.get(count - 1));
            assertEquals(type == 7, uid.equals(lmdUid));
            // The centre stays open and shows the new uid, while both child dialogs close.
            await(() -> text(v, R.id.ug_userid).equals(uid) && closed(activity, "ChangeAccountDialog")
                    && closed(activity, "LmdAccountLoginDialog"));
        }
    }
}
