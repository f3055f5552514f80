/*
 * Runs the rating flow through its dialogs: the star rating dialog, the suggestion dialog shown
 * for fewer than five stars, and the comments the test server stores. Dialogs are looked up by
 * fragment tag after pending transactions and main-looper work have run, and each click idles the
 * looper so its effects land before the asserts. The game's callback codes are collected in order,
 * with 0 for a finished rating or suggestion and 1 for closing or cancel.
 */
package com.ug.sdk.service.evaluate;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.ug.sdk.SdkTestBase;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.core.R;
import com.ug.sdk.ui.dialog.evaluate.EvaluateDialog;
import com.ug.sdk.ui.dialog.evaluate.EvaluateSuggestionDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class EvaluateTest extends SdkTestBase {

    private static final String STORE = "https://play.google.com/store/apps/details?id=com.ug.game";

    private View dialog(String tag) {
        // Fragment commits and posted work run later than the call that queued them, so both are
        // flushed here; otherwise the fragment or its view might not exist yet.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rates as a user would with the keypad: each right key adds one star. */
    private void rate(View root, int stars) {
        RatingBar bar = root.findViewById(R.id.ratingbar);
        for (int i = 0; i < stars; i++) {
            bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        click(root, R.id.btn_sure);
    }

    /**
     * Keeps only this user's comments, so counts and indexes ignore comments stored for other
     * users.
     */
    private List<JSONObject> comments(String uid) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject c : server.comments()) {
            if (uid.equals(c.optString("uid"))) {
                mine.add(c);
            }
        }
        return mine;
    }

    @Test
    public void fiveStarsOpenTheStoreFewerAskForASuggestion() {
        String uid = visitorLogin().getUid();
        // A store package is installed so that the jump can open it; the opened intent must name
        // that package and carry the store link.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        List<Integer> results = new ArrayList<>();

        EvaluateDialog.ShowDialog(activity, STORE, (code, msg) -> results.add(code));
        View rating = dialog("EvaluateDialog");
        rate(rating, 5);
        click(rating, R.id.btn_jump);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", opened.getPackage());
        assertEquals(STORE, opened.getDataString());
        // The comment reaches the server in the background, so its arrival is polled; five stars
        // are stored with flag 1.
        await(() -> comments(uid).size() == 1);
        assertEquals(5, comments(uid).get(0).optInt("stars"));
        assertEquals(1, comments(uid).get(0).optInt("flag"));
        assertEquals(Arrays.asList(0), results);

        EvaluateDialog.ShowDialog(activity, STORE, (code, msg) -> results.add(code));
        rating = dialog("EvaluateDialog");
        // With three stars the jump opens no activity and shows the suggestion dialog instead; the
        // comment sent from it carries flag 0.
        rate(rating, 3);
        click(rating, R.id.btn_jump);
        assertNull(shadowOf(activity).getNextStartedActivity());
        View suggestion = dialog("EvaluateSuggestionDialog");
        ((EditText) suggestion.findViewById(R.id.edit_suggestion)).setText("more levels");
        click(suggestion, R.id.btn_common);
        await(() -> comments(uid).size() == 2);
        JSONObject sent = comments(uid).get(1);
        assertEquals(3, sent.optInt("stars"));
        assertEquals(0, sent.optInt("flag"));
        assertEquals("more levels", sent.optString("comment"));
        await(() -> results.size() == 2);
        assertEquals(0, (int) results.get(1));

        // Closing the suggestion brings the rating back; closing that gives up.
        click(suggestion, R.id.ug_btn_off);
        click(dialog("EvaluateDialog"), R.id.ug_btn_off);
        // Only the last close adds a result, the 1, so closing the suggestion dialog itself
        // reports nothing.
        assertEquals(Arrays.asList(0, 0, 1), results);
    }

    @Test
    public void cancelTellsTheGameEvenWhenTheCommentIsRefused() {
        List<Integer> results = new ArrayList<>();
        EvaluateDialog.ShowDialog(activity, STORE, (code, msg) -> results.add(code));
        // No one is logged in here, yet cancel still reports 1 to the game and removes the dialog.
        click(dialog("EvaluateDialog"), R.id.btn_cancel);
        assertEquals(Arrays.asList(1), results);
        assertNull(activity.getFragmentManager().findFragmentByTag("EvaluateDialog"));
    }

    @Test
    public void ratingDialogsThatTheSystemRecreatesStillWork() {
        String uid = visitorLogin().getUid();
        EvaluateDialog.ShowDialog(activity, STORE, (code, msg) -> { });
        // The activity is rebuilt and the dialog restored with it; its close button must still
        // work afterwards.
        recreate();
        click(dialog("EvaluateDialog"), R.id.ug_btn_off);
        assertNull(activity.getFragmentManager().findFragmentByTag("EvaluateDialog"));

        EvaluateSuggestionDialog.ShowDiolog(activity, 3, STORE, (code, msg) -> { });
        recreate();
        View suggestion = dialog("EvaluateSuggestionDialog");
        ((EditText) suggestion.findViewById(R.id.edit_suggestion)).setText("more levels");
        click(suggestion, R.id.btn_common);
        // The tips dialog shows after the server has answered, so waiting for it also means the
        // comment has been stored.
        await(() -> activity.getFragmentManager().findFragmentByTag("CommonTipsDialog") != null);
        assertEquals("more levels", comments(uid).get(0).optString("comment"));
    }

    @Test
    public void commentNeedsALoginAndInAppReviewRuns() {
        AtomicReference<Integer> failed = new AtomicReference<>();
        // With no login the comment fails with -2 before the call returns, since failed is read
        // right after without waiting.
        EvaluateManager.getIntance().EvluateComment(activity, 4, 0, "", new IApiListener<String>() {
            @Override
            public void onSuccess(String s) {
                failed.set(0);
            }

            @Override
            public void onFailed(int code, String msg) {
                failed.set(code);
            }
        });
        assertEquals(-2, (int) failed.get());

        // Starts the in-app review; the only check is that the review library wrote a log line
        // under its tag.
        EvaluateManager.getIntance().gotoEvaluate(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowLog.getLogsForTag("ReviewManager").isEmpty());
    }
}
