// Stand-in for the Google Mobile Ads SDK (not served here): the placeholder full-screen ad behind
// the interstitial and app-open ads. Showing it reports shown, then dismissed on the main looper.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    /** The ad on screen now, as a user would see it. */
    public static FullScreenAd showing;
    FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        showing = this;
        if (callback != null) callback.onAdShowedFullScreenContent();
        new Handler(Looper.getMainLooper()).post(() -> {
            showing = null;
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
