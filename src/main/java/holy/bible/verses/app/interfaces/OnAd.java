package holy.bible.verses.app.interfaces;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Ad events reported by AdManager; override the ones needed.
 */
public class OnAd {
    public void OnAdLoaded() {
    }

    public void OnAdLoaded(NativeAd nativeAd) {
    }

    public void OnAdDisplayed() {
    }

    public void OnAdClosed() {
    }

    public void OnAdClicked() {
    }

    public void OnAdFailedToLoad(int error, String message) {
    }
}
