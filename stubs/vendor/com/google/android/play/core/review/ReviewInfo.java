// Stand-in for Play In-App Review's ReviewInfo: the go-ahead for one review flow of an app.
package com.google.android.play.core.review;

public final class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
