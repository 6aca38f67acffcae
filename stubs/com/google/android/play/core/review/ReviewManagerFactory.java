// Stand-in for Play's in-app review (not served here): the review flow request and launch
// complete successfully.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
