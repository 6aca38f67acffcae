// Stand-in for the Google Mobile Ads SDK (not served here): no ad server is reached; every load is
// answered on the main looper with a placeholder ad, or with a no-fill error while `fill` is off.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.function.Consumer;

public class MobileAds {
    /** Whether loads are filled; a test may turn it off to reach the failure paths. */
    public static boolean fill = true;

    static RequestConfiguration requestConfiguration;

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onInitializationComplete(HashMap<String, AdapterStatus>::new));
    }

    /** Answers a load on the main looper: the placeholder ad, or a no-fill error. */
    public static <T> void answer(T ad, Consumer<T> loaded, Consumer<LoadAdError> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) loaded.accept(ad);
            else failed.accept(new LoadAdError(3, "No fill."));
        });
    }
}
