/* Stand-in for Google Mobile Ads (not the real SDK): an AdMob interstitial that shows a full-screen placeholder. */
package com.google.android.gms.ads;

import android.content.Context;

import standin.AdScreen;

/** An AdMob interstitial; load and show answer through its AdListener on the main looper. */
public final class InterstitialAd {
    private static final int COLOR = 0xFF0D47A1;

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loaded when the unit id is non-empty, else onAdFailedToLoad(1). */
    public void loadAd(AdRequest request) {
        final String unitId = adUnitId;
        AdScreen.post(() -> {
            // A missing unit id is reported here through onAdFailedToLoad(1). The real
            // InterstitialAd throws IllegalStateException from loadAd instead.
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

    /** The adapter that served the ad: always AdMob itself here. */
    public String getMediationAdapterClassName() {
        return "AdMobAdapter";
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
            AdScreen.show(context, "AdMob interstitial\n" + adUnitId, COLOR, () -> {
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
