/*
 * Covers the phone and email account dialogs (register, the four login forms, password reset and
 * email check) plus the plain tips, confirm and loading widgets, by typing into and clicking their
 * views. BindingDialogTest's helpers do the clicking and lookups. The fake server supplies the
 * codes it sent through server.lastCode, keyed by prefix plus number for phones and by the address
 * for email. Several tests restart or recreate the activity and then find the dialogs again by
 * tag. Server calls finish later, so results are waited for with await.
 */
package com.ug.sdk.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.ug.sdk.SdkTestBase;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.core.R;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.LoginTest;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.ui.dialog.Common.CommonTipsDialog;
import com.ug.sdk.ui.dialog.LmdDialog.LmdAccountLoginDialog;
import com.ug.sdk.ui.dialog.LmdDialog.LmdAccountReSetPwdDialog;
import com.ug.sdk.ui.dialog.LmdDialog.LmdAccountRegisterDialog;
import com.ug.sdk.ui.utils.UGLoadingUtils;
import com.ug.sdk.ui.widgets.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static com.ug.sdk.service.login.LoginTest.assertFailed;
import static com.ug.sdk.service.login.LoginTest.fresh;
import static com.ug.sdk.ui.dialog.BindingDialogTest.click;
import static com.ug.sdk.ui.dialog.BindingDialogTest.closed;
import static com.ug.sdk.ui.dialog.BindingDialogTest.text;
import static com.ug.sdk.ui.dialog.BindingDialogTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LmdDialogsTest extends SdkTestBase {

    /**
     * First configured phone prefix; numbers are sent with it, and the server keeps phone accounts
     * and codes under prefix plus number.
     */
    private String prefix;

    @Before
    public void closedDialogs() {
        // The BindingDialog open flags are static and would otherwise carry over from an earlier
        // test.
        BindingDialog._bindDialogOpen = false;
        BindingDialog._changeAccountDialogOpen = false;
        prefix = GlobalConfig.getInstance().getPhonePrefixs()[0];
    }

    private View view(String tag) {
        return BindingDialogTest.view(activity, tag);
    }

    /** Clicks a send-code button and waits for the server to accept (the countdown starts). */
    private void sendCode(View root, int button) {
        click(root, button);
        await(() -> text(root, button).endsWith("s)"));
    }

    @Test
    public void registerChecksEachFieldThenCreatesTheAccount() throws Exception {
        String uid = visitorLogin().getUid();
        BindingDialog.showDialog(activity);
        View binding = view("BindingDialog");
        click(binding, R.id.ug_btn_lmdaccout);
        View v = view("LmdAccountRegisterDialog");
        String number = fresh();
        // Each row holds the five fields in the order of fields and must raise the toast at the
        // same index: a two-digit number gives ug_11007, no code ug_11009, a five-character
        // password ug_11010, differing passwords ug_11011 and bad@ ug_11008.
        String[][] bad = {{"12", "", "", "", ""}, {number, "", "", "", ""}, {number, "1", "12345", "12345", ""},
                {number, "1", "secret1", "secret2", ""}, {number, "1", "secret1", "secret1", "bad@"}};
        int[] toasts = {R.string.ug_11007, R.string.ug_11009, R.string.ug_11010, R.string.ug_11011, R.string.ug_11008};
        int[] fields = {R.id.ug_edit_phonenum, R.id.ug_edit_verification, R.id.ug_edit_password, R.id.ug_edit_enpwd,
                R.id.ug_edit_email};
        // The code 1 gets past the code check in rows 3 to 5, so the toasts in those rows come
        // from the later fields.
        for (int f = 0; f < bad.length; f++) {
            for (int i = 0; i < fields.length; i++) {
                type(v, fields[i], bad[f][i]);
            }
            click(v, R.id.ug_btn_accountCreate);
            assertEquals(activity.getString(toasts[f]), ShadowToast.getTextOfLatestToast());
        }
        type(v, R.id.ug_edit_phonenum, number);
        click(v, R.id.ug_btn_verification);
        String counting = activity.getString(R.string.ug_11005) + "(59s)";
        await(() -> text(v, R.id.ug_btn_verification).equals(counting));
        // While counting, the send button is disabled, so a second code can't be asked for.
        assertFalse(v.findViewById(R.id.ug_btn_verification).isEnabled());
        // Both password fields still hold secret1 from the last bad row, so only the code and the
        // email need typing.
        type(v, R.id.ug_edit_verification, server.lastCode(prefix + number));
        type(v, R.id.ug_edit_email, number + "@mail.test");
        click(v, R.id.ug_btn_accountCreate);
        // Success shows ug_40003 with its OK button, binds prefix plus number to the visitor on
        // the server and redraws the centre row with the bare number.
        View tip = view("CommonTipsDialog");
        assertEquals(activity.getString(R.string.ug_40003), text(tip, R.id.ug_tips_desc));
        assertEquals(View.VISIBLE, tip.findViewById(R.id.ug_tips_ok).getVisibility());
        assertEquals(prefix + number, server.user(uid).optString("lmdAccount"));
        await(() -> text(binding, R.id.ug_btn_lmdaccout).equals(number));
        // Cancelling the tip also closes the register dialog beneath it.
        click(tip, R.id.ug_tips_cancel);
        assertTrue(closed(activity, "LmdAccountRegisterDialog"));

        // No email: the plain tip; an email another account already has: ug_40002, as a toast too.
        String[] emails = {"", number + "@mail.test"};
        int[] tips = {R.string.ug_40004, R.string.ug_40002};
        for (int e = 0; e < emails.length; e++) {
            // Each case starts a fresh activity and visitor and opens the register dialog
            // directly, without the centre.
            activity = LoginTest.restart(true);
            visitorLogin();
            LmdAccountRegisterDialog.showDialog(activity, u -> { });
            View other = view("LmdAccountRegisterDialog");
            String number2 = fresh();
            type(other, R.id.ug_edit_phonenum, number2);
            sendCode(other, R.id.ug_btn_verification);
            type(other, R.id.ug_edit_verification, server.lastCode(prefix + number2));
            type(other, R.id.ug_edit_password, "secret1");
            type(other, R.id.ug_edit_enpwd, "secret1");
            type(other, R.id.ug_edit_email, emails[e]);
            click(other, R.id.ug_btn_accountCreate);
            tip = view("CommonTipsDialog");
            assertEquals(activity.getString(tips[e]), text(tip, R.id.ug_tips_desc));
            // Both failure tips hide the OK button, unlike the success tip.
            assertEquals(View.GONE, tip.findViewById(R.id.ug_tips_ok).getVisibility());
            click(tip, R.id.ug_tips_cancel);
        }
        // The duplicate-email case also leaves ug_40002 as the latest toast.
        assertEquals(activity.getString(R.string.ug_40002), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginDialogLogsInAndBindsWithEachForm() throws Exception {
        visitorLogin();
        String number = fresh(), email = number + "@mail.test";
        // The account is registered under one visitor; the restart and a second visitor make each
        // login below a switch away from a different user.
        String uid = LoginTest.register(activity, prefix, number, "secret1", email).getUid();
        activity = LoginTest.restart(true);
        visitorLogin();
        AtomicReference<UGUser> heard = new AtomicReference<>();
        // Dialog type 1 labels the send button ug_11013 and type 2 ug_11012; every form must log
        // into the registered uid under both.
        for (int type : new int[]{2, 1}) {
            for (int mode = 1; mode <= 4; mode++) {
                // Cleared each round so the await below sees only this round's callback.
                heard.set(null);
                LmdAccountLoginDialog.showDialog(activity, type, heard::set);
                View v = view("LmdAccountLoginDialog");
                assertEquals(activity.getString(type == 1 ? R.string.ug_11013 : R.string.ug_11012),
                        text(v, R.id.ug_btn_sendlogin));
                // Mode 1 is phone and password, 2 phone and code through the right text link, 3
                // email and password through ug_btn_email_login, and 4 email and code through both
                // switches.
                if (mode == 1) {
                    Spinner prefixes = v.findViewById(R.id.ug_phone_Pre_10);
                    // The prefix spinner lists every configured prefix, starting with the one
                    // these tests use.
                    assertEquals(GlobalConfig.getInstance().getPhonePrefixs().length, prefixes.getAdapter().getCount());
                    assertEquals(prefix, prefixes.getAdapter().getItem(0));
                    type(v, R.id.ug_phone_num_10, number);
                    type(v, R.id.ug_phone_password_10, "secret1");
                } else if (mode == 2) {
                    click(v, R.id.ug_txt_btn_right);
                    type(v, R.id.ug_phone_num_11, number);
                    sendCode(v, R.id.ug_btn_phone_verifycode);
                    type(v, R.id.ug_edit_phone_verifycode, server.lastCode(prefix + number));
                } else if (mode == 3) {
                    click(v, R.id.ug_btn_email_login);
                    type(v, R.id.ug_edit_email_20, email);
                    type(v, R.id.ug_edit_email_password, "secret1");
                } else {
                    click(v, R.id.ug_btn_email_login);
                    click(v, R.id.ug_txt_btn_right);
                    type(v, R.id.ug_edit_email_21, email);
                    sendCode(v, R.id.ug_btn_email_verifycode);
                    type(v, R.id.ug_edit_email_verifycode, server.lastCode(email));
                }
                click(v, R.id.ug_btn_sendlogin);
                // The callback and the closing both happen later; waiting for both ties the
                // asserted user to this round.
                await(() -> heard.get() != null && closed(activity, "LmdAccountLoginDialog"));
                assertEquals(uid, heard.get().getUid());
                assertEquals(uid, SDKManager.getInstance().getLoginedUser().getUid());
            }
        }
    }

    /**
     * Calls the phone and password login directly and returns what run captured from its callback,
     * for LoginTest.user or assertFailed to read.
     */
    private Object lmdLogin(String number, String password) {
        return run(r -> UGLoginManager.getInstance().LmdLoginWithPhonePWD(activity, prefix, number, password, r));
    }

    @Test
    public void resetSendsCodesOnlyForAccountsAndChangesThePassword() throws Exception {
        visitorLogin();
        String number = fresh(), email = number + "@mail.test", nobody = fresh();
        LoginTest.register(activity, prefix, number, "secret1", email);
        LmdAccountLoginDialog.showDialog(activity, 2, u -> { });
        click(view("LmdAccountLoginDialog"), R.id.ug_txt_btn_left);
        View v = view("LmdAccountReSetPwdDialog");
        type(v, R.id.ug_edit_phonenum, nobody);
        // An unknown number gets the error text for 10102 as a toast, and the server stores no
        // code for it.
        click(v, R.id.ug_btn_phone_verification);
        String unknown = Constants.ErrorCode.getErrorCode(10102);
        await(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.lastCode(prefix + nobody));

        type(v, R.id.ug_edit_phonenum, number);
        sendCode(v, R.id.ug_btn_phone_verification);
        type(v, R.id.ug_edit_phone_verification, server.lastCode(prefix + number));
        type(v, R.id.ug_phone_password, "secret2");
        type(v, R.id.ug_edit_phone_repwd, "secret2");
        click(v, R.id.ug_btn_reset);
        await(() -> closed(activity, "LmdAccountReSetPwdDialog"));
        // After the reset the old password fails with 10103, and the new one logs in.
        assertFailed(10103, lmdLogin(number, "secret1"));
        LoginTest.user(lmdLogin(number, "secret2"));

        // Opened with 1, the dialog is switched with ug_btn_email_reset to the email form, whose
        // code flow then sets a third password.
        LmdAccountReSetPwdDialog.showDialog(activity, 1);
        View e = view("LmdAccountReSetPwdDialog");
        click(e, R.id.ug_btn_email_reset);
        type(e, R.id.ug_edit_email, email);
        sendCode(e, R.id.ug_btn_email_verification);
        type(e, R.id.ug_edit_email_verification, server.lastCode(email));
        type(e, R.id.ug_email_password, "secret3");
        type(e, R.id.ug_edit_email_repwd, "secret3");
        click(e, R.id.ug_btn_reset);
        await(() -> closed(activity, "LmdAccountReSetPwdDialog"));
        LoginTest.user(lmdLogin(number, "secret3"));
    }

    @Test
    public void loginAndResetDialogsThatTheSystemRecreatesStillWork() throws Exception {
        visitorLogin();
        String number = fresh();
        String uid = LoginTest.register(activity, prefix, number, "secret1", "").getUid();
        LmdAccountLoginDialog.showDialog(activity, 2, u -> { });
        click(view("LmdAccountLoginDialog"), R.id.ug_txt_btn_left);
        // Recreating rebuilds both stacked fragments from saved state; the rebuilt reset dialog
        // must still switch forms and close back to a rebuilt login dialog that logs in.
        recreate();
        View reset = view("LmdAccountReSetPwdDialog");
        click(reset, R.id.ug_btn_email_reset);
        assertTrue(reset.findViewById(R.id.ug_email).isShown());
        click(reset, R.id.ug_btn_off);
        View v = view("LmdAccountLoginDialog");
        type(v, R.id.ug_phone_num_10, number);
        type(v, R.id.ug_phone_password_10, "secret1");
        click(v, R.id.ug_btn_sendlogin);
        await(() -> closed(activity, "LmdAccountLoginDialog"));
        assertEquals(uid, SDKManager.getInstance().getLoginedUser().getUid());
    }

    @Test
    public void checkEmailVerifiesTheStoredThenATypedEmail() {
        String uid = visitorLogin().getUid();
        String number = fresh(), email = number + "@mail.test", typed = "n" + number + "@mail.test";
        LoginTest.register(activity, prefix, number, "secret1", email);
        BindingDialog.showDialog(activity);
        View binding = view("BindingDialog");
        // The centre shows ug_10049 while the registered email is unverified.
        assertEquals(activity.getString(R.string.ug_10049), text(binding, R.id.ug_txt_email_tips));

        click(binding, R.id.ug_btn_email);
        View v = view("LmdAccountCheckEmailDialog");
        // With no address typed, the code goes to the stored email, and confirming marks it
        // verified locally and on the server and clears the tip.
        sendCode(v, R.id.ug_btn_verification);
        type(v, R.id.ug_edit_verification, server.lastCode(email));
        click(v, R.id.ug_btn_right);
        await(() -> SDKManager.getInstance().getLoginedUser().getEmailVerified() == 1
                && text(binding, R.id.ug_txt_email_tips).isEmpty() && closed(activity, "LmdAccountCheckEmailDialog"));
        assertEquals(1, server.user(uid).optInt("emailVerified"));

        click(binding, R.id.ug_btn_email);
        v = view("LmdAccountCheckEmailDialog");
        // A typed address uses ug_btn_check_verification, whose code goes to that address;
        // confirming stores it as the email on the user and the server, and it appears on the
        // centre's email button.
        type(v, R.id.ug_edit_email, typed);
        sendCode(v, R.id.ug_btn_check_verification);
        type(v, R.id.ug_edit_check_verification, server.lastCode(typed));
        click(v, R.id.ug_btn_right);
        await(() -> typed.equals(SDKManager.getInstance().getLoginedUser().getEmail())
                && text(binding, R.id.ug_btn_email).equals(typed));
        assertEquals(typed, server.user(uid).optString("email"));
    }

    @Test
    public void tipsConfirmAndLoadingShowAndClose() {
        AtomicInteger clicks = new AtomicInteger();
        // With a single button label, OK is hidden and the given callback runs once, from the
        // cancel button.
        CommonTipsDialog.showDialog(activity, "Title", "Text", clicks::incrementAndGet, "OK");
        View tip = view("CommonTipsDialog");
        assertEquals(View.GONE, tip.findViewById(R.id.ug_tips_ok).getVisibility());
        assertEquals("Text", text(tip, R.id.ug_tips_desc));
        click(tip, R.id.ug_tips_cancel);
        assertEquals(1, clicks.get());
        assertTrue(closed(activity, "CommonTipsDialog"));

        // With these arguments the negative button is hidden, and the positive one dismisses the
        // dialog.
        new ConfirmDialog(activity, "Notice").show(false, true);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(View.GONE, confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());

        // The looper is idled before looking in case the show is posted; hideLoading takes no
        // activity and has hidden the dialog by the next line.
        UGLoadingUtils.showLoading(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        UGLoadingUtils.hideLoading();
        assertFalse(loading.isShowing());
    }
}
