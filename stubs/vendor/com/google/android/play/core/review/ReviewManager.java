// Stand-in for Play In-App Review's ReviewManager: the store grants a review flow and shows it.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo(context.getPackageName()));
    }

    /** Completes however the user answers, as the real flow does. */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.d("ReviewManager", "review flow shown for " + reviewInfo.packageName);
        return Tasks.forResult(null);
    }
}
