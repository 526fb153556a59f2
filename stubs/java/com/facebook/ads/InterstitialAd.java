/* Stand-in for Facebook Audience Network (not the real SDK): an interstitial that shows a full-screen placeholder. */
package com.facebook.ads;

import android.content.Context;

import standin.AdScreen;

/** An interstitial for one placement; load and show answer through its listener on the main looper. */
public final class InterstitialAd implements Ad {
    private static final int COLOR = 0xFF3F51B5;

    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Loaded when the placement id is non-empty, else onError. */
    public void loadAd() {
        AdScreen.post(() -> {
            if (destroyed) {
                return;
            }
            loaded = placementId != null && !placementId.isEmpty();
            if (listener != null) {
                if (loaded) {
                    listener.onAdLoaded(this);
                } else {
                    listener.onError(this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Shows a loaded ad once: onInterstitialDisplayed and onLoggingImpression, a tap is onAdClicked, then
     * onInterstitialDismissed. Returns false, showing nothing, if no ad is loaded.
     */
    public boolean show() {
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        AdScreen.post(() -> {
            if (listener != null) {
                listener.onInterstitialDisplayed(this);
                listener.onLoggingImpression(this);
            }
            AdScreen.show(context, "Audience Network interstitial\n" + placementId, COLOR, () -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            }, () -> {
                if (listener != null) {
                    listener.onInterstitialDismissed(this);
                }
            });
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
