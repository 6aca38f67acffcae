// Stand-in for the Google Mobile Ads SDK (not served here).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    NativeAd.OnNativeAdLoadedListener nativeListener;
    AdListener adListener = new AdListener() {
    };

    public void loadAd(AdRequest request) {
        MobileAds.answer(new NativeAd(), nativeListener::onNativeAdLoaded, adListener::onAdFailedToLoad);
    }

    public static class Builder {
        AdLoader loader = new AdLoader();

        /**
         * Context and ad unit id are ignored here, while the real builder loads from that ad unit.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            loader.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            loader.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return loader;
        }
    }
}
