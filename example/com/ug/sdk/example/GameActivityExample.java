/*
 * Starts the server stub, then creates, starts and resumes GameActivity under Robolectric, and
 * polls its uid for up to 200 × 50 ms = 10 seconds before printing whichever result arrived.
 */
package com.ug.sdk.example;

import android.os.Looper;

import com.ug.sdk.stub.UGServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs GameActivity on Robolectric's device against the server stand-in:
 * mvn -q test -Dtest=GameActivityExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityExample {

    @Test
    public void run() throws InterruptedException {
        UGServerStub.start();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        for (int i = 0; i < 200 && activity.uid == null; i++) {
            Thread.sleep(50);
            // Idling the main looper runs the tasks posted to the UI thread, which would not run
            // while this thread only sleeps.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(activity.uid == null ? "No answer from the server." : "The game got uid: " + activity.uid);
    }
}
