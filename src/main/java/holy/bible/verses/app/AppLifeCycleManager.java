/*
 * Shows a Google Mobile Ads app open ad each time the whole app comes back to the foreground. The
 * constructor registers for activity callbacks, to remember the latest started activity, and for
 * the process lifecycle, whose `onStart` triggers the ad, then preloads one ad. A loaded ad is
 * reused for up to four hours and is cleared after it is shown or fails to show, which starts the
 * next load. `onStart` skips the ad when ads were removed or when `App` or `AdManager` flags a
 * kill, ad click or purchase, and then clears those flags so they suppress only one return.
 */
package holy.bible.verses.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import holy.bible.verses.app.helpers.AdManager;
import holy.bible.verses.app.helpers.configs.Config;

import java.util.Date;

public class AppLifeCycleManager implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    String TAG = "TAG::AppLifeCycleManager";
    /**
     * Static, so it is read again from resources by each new instance.
     */
    private static String AD_UNIT_ID;
    /**
     * Guards against starting a second load while one is in flight; cleared in both load
     * callbacks.
     */
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;
    /**
     * Time in milliseconds at which the current `appOpenAd` finished loading.
     */
    private long loadTime = 0L;
    AppOpenAd appOpenAd = null;
    Activity currentActivity;

    App app;
    public AppLifeCycleManager(App app) {
        this.app = app;
        AD_UNIT_ID = app.getResources().getString(R.string.APP_OPEN_ID);

        this.app.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        loadAd(this.app);
    }

    /**
     * After a failed load the ad is not retried until the next `showAdIfAvailable` finds no ad
     * available.
     */
    void loadAd(Context context) {
        // Do not load ad if there is an unused ad or one is already loading.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(context, AD_UNIT_ID, request, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                appOpenAd = ad;
                isLoadingAd = false;
                loadTime = (new Date()).getTime();
                Log.i(TAG, "App Open Ad Loaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                isLoadingAd = false;
            }
        });
    }

    /**
     * For example, an ad loaded three hours ago with `numHours` 4 gives 10,800,000 < 14,400,000,
     * so the method returns true.
     */
    boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Ads older than four hours count as unavailable, so `loadAd` replaces them instead of showing
     * them.
     */
    boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    /**
     * When no fresh ad exists, this starts a load and returns, so the ad can appear only on a
     * later foreground start.
     */
    public void showAdIfAvailable(Activity activity) {
        if (isShowingAd) {
            Log.d(TAG, "The app open ad is already showing.");
            return;
        }

        if (!isAdAvailable()) {
            Log.d(TAG, "The app open ad is not ready yet.");
            loadAd(activity);
            return;
        }

        Log.d(TAG, "Will show ad.");
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing the ad makes `isAdAvailable` false, so the `loadAd` call below fetches
                // a new one instead of returning early.
                appOpenAd = null;
                isShowingAd = false;
                Log.d(TAG, "onAdDismissedFullScreenContent.");

                 /* load the next app open ad. */
                loadAd(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                appOpenAd = null;
                isShowingAd = false;
                Log.d(TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());

                /* load the next app open ad. */
                loadAd(activity);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG, "onAdShowedFullScreenContent.");
            }
        });

        // Set before `show` so that an `onStart` arriving while the ad is on screen does not try
        // to show it again.
        isShowingAd = true;
        appOpenAd.show(activity);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        Log.i(TAG, "ON_START");
        DefaultLifecycleObserver.super.onStart(owner);

        // Shows the ad only if none of the suppressing flags is set; they are cleared below
        // whatever happens, so each one skips a single foreground start.
        if(!Config.AdsRemoved && !App.appKilled && !AdManager.adClicked && !App.initiatedPurchase){
            showAdIfAvailable(currentActivity);
        }

        App.appKilled = false;
        AdManager.adClicked = false;
        App.initiatedPurchase = false;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // While the ad is on screen, activities started for it are not recorded, so
        // `currentActivity` stays the app's own activity.
        if (!isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
