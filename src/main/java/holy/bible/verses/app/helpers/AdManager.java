/*
 * Loads an activity's banner, native and interstitial ads through the Google Mobile Ads SDK and
 * forwards each SDK event to an OnAd. Interstitials go through two maps keyed by ad unit.
 * loadInterstitial stores the listener and fills the ad slot. showInterstitial empties the slot
 * before showing, so each loaded ad is shown once and the unit must be loaded again. The static
 * adClicked flag and App.lastAdTime are shared with the rest of the app, so the ad interval
 * applies across every AdManager instance.
 */
package holy.bible.verses.app.helpers;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import holy.bible.verses.app.App;
import holy.bible.verses.app.helpers.configs.Remote;
import holy.bible.verses.app.interfaces.OnAd;

import java.util.HashMap;

/**
 * Loads and shows the banner, native and interstitial ads of one activity and reports every ad
 * event to the OnAd it was given (which may be null). Interstitials are kept per ad unit.
 */
public class AdManager {
    /**
     * Log tag built from the class name, for example
     * "TAG::holy.bible.verses.app.helpers.AdManager".
     */
    String TAG = "TAG::" + getClass().getName();

    /**
     * Set by any ad click; AppLifeCycleManager skips the app-open ad once after it.
     */
    public static boolean adClicked;

    Activity activity;
    AdManagerAdView banner;
    /**
     * Holds an ad from its onAdLoaded until showInterstitial takes it, so a non-null entry means
     * loaded and not yet shown.
     */
    HashMap<String, InterstitialAd> interstitials = new HashMap<>();
    /**
     * Each entry is read when an event fires, not when the ad loaded, so events from an ad loaded
     * under an earlier call reach the listener of the latest loadInterstitial.
     */
    HashMap<String, OnAd> interstitialListeners = new HashMap<>();

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    public void loadBanner(AdManagerAdView adView, OnAd onAd) {
        // A null listener is swapped for a do-nothing OnAd, so the callbacks below need no null
        // checks.
        OnAd listener = onAd != null ? onAd : new OnAd();
        // Kept so onResume and onPause can pass the activity lifecycle on to the banner.
        banner = adView;
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                listener.OnAdLoaded();
            }

            @Override
            public void onAdImpression() {
                // The SDK's impression event is reported as OnAdDisplayed.
                listener.OnAdDisplayed();
            }

            @Override
            public void onAdClicked() {
                adClicked = true;
                listener.OnAdClicked();
            }

            @Override
            public void onAdClosed() {
                listener.OnAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                listener.OnAdFailedToLoad(error.getCode(), error.getMessage());
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadNative(String unit, OnAd onAd) {
        AdListener listener = new AdListener() {
            @Override
            public void onAdClicked() {
                adClicked = true;
                onAd.OnAdClicked();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                onAd.OnAdFailedToLoad(error.getCode(), error.getMessage());
            }
        };
        // The method reference picks the OnAdLoaded(NativeAd) overload, because the native-ad
        // listener receives a NativeAd.
        new AdLoader.Builder(activity, unit)
                .forNativeAd(onAd::OnAdLoaded)
                .withAdListener(listener)
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * An interstitial that is loaded and not shown yet is kept; only the listener is replaced.
     */
    public void loadInterstitial(String unit, OnAd onAd) {
        // The listener is stored before the early return, so a second call still replaces it.
        interstitialListeners.put(unit, onAd != null ? onAd : new OnAd());
        // With an ad already waiting, no request is made and the new listener gets no OnAdLoaded,
        // so callers check isIntLoaded themselves.
        if (isIntLoaded(unit))
            return;
        InterstitialAd.load(activity, unit, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitials.put(unit, ad);
                // The full-screen callback is attached before OnAdLoaded is reported, so an ad
                // shown from inside that listener already reports its events.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        interstitialListeners.get(unit).OnAdDisplayed();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialListeners.get(unit).OnAdClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError error) {
                        // A failed show is reported as a close, so a caller waiting for the ad to
                        // end carries on. The ad has already been removed by showInterstitial.
                        interstitialListeners.get(unit).OnAdClosed();
                    }

                    @Override
                    public void onAdClicked() {
                        adClicked = true;
                        interstitialListeners.get(unit).OnAdClicked();
                    }
                });
                interstitialListeners.get(unit).OnAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Nothing is stored on failure, so isIntLoaded stays false and a later
                // loadInterstitial tries again.
                interstitialListeners.get(unit).OnAdFailedToLoad(error.getCode(), error.getMessage());
            }
        });
    }

    public boolean isIntLoaded(String unit) {
        return interstitials.get(unit) != null;
    }

    /**
     * Shows the unit's interstitial only when Remote.adInterval seconds have passed since the
     * last one (App.lastAdTime). When it is not shown, its listener is told it closed, so callers
     * waiting on the ad carry on, and the loaded ad is kept for next time.
     */
    public void showInterstitial(String unit, Activity activity) {
        InterstitialAd ad = interstitials.get(unit);
        if (ad == null)
            return;
        // The interval is in seconds and is widened to milliseconds as a long. With an interval of
        // 15 and the last ad 10 s ago, 10000 < 15000, so the ad is not shown.
        if (System.currentTimeMillis() - App.lastAdTime < Remote.adInterval * 1000L) {
            Log.i(TAG, "ad interval not passed: " + unit);
            interstitialListeners.get(unit).OnAdClosed();
            return;
        }
        // The ad is taken out before showing, so a second call cannot show the same ad again.
        interstitials.remove(unit);
        // The stamp is set when the show starts, not when the ad closes.
        App.lastAdTime = System.currentTimeMillis();
        ad.show(activity);
    }

    public void onResume(Activity activity) {
        // Does nothing unless loadBanner has been called.
        if (banner != null) banner.resume();
    }

    public void onPause(Activity activity) {
        if (banner != null) banner.pause();
    }
}
