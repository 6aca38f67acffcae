// Stand-in for the Google Mobile Ads SDK (not served here): a banner that shows a placeholder
// when its load is filled; a tap on it reports a click.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class AdManagerAdView extends TextView {
    AdListener listener = new AdListener() {
    };

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> listener.onAdClicked());
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.answer(this, view -> {
            setText("Test ad");
            setBackgroundColor(Color.LTGRAY);
            listener.onAdLoaded();
            listener.onAdImpression();
        }, listener::onAdFailedToLoad);
    }

    public void resume() {
    }

    public void pause() {
    }
}
