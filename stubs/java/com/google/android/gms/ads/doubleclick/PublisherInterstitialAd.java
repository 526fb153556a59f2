/* Stand-in for Google Mobile Ads (not the real SDK): an Ad Manager interstitial that shows a full-screen placeholder. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

import standin.AdScreen;

/** An Ad Manager interstitial; load and show answer through its AdListener on the main looper. */
public final class PublisherInterstitialAd {
    private static final int COLOR = 0xFF0D47A1;

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loaded when the unit id is non-empty, else onAdFailedToLoad(1). */
    public void loadAd(PublisherAdRequest request) {
        final String unitId = adUnitId;
        AdScreen.post(() -> {
            // A missing unit id fails the load with code 1 here. The real PublisherInterstitialAd
            // throws IllegalStateException from loadAd instead.
            boolean ok = unitId != null && !unitId.isEmpty();
            loaded = ok;
            if (adListener != null) {
                if (ok) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(1);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows a loaded ad once: onAdOpened, a tap is onAdLeftApplication, then onAdClosed. Does nothing if not loaded. */
    public void show() {
        AdScreen.post(() -> {
            if (!loaded) {
                return;
            }
            loaded = false;
            if (adListener != null) {
                adListener.onAdOpened();
            }
            AdScreen.show(context, "Ad Manager interstitial\n" + adUnitId, COLOR, () -> {
                if (adListener != null) {
                    adListener.onAdLeftApplication();
                }
            }, () -> {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            });
        });
    }
}
