/* Stand-in for Facebook Audience Network (not the real SDK): a rewarded video that shows a full-screen placeholder. */
package com.facebook.ads;

import android.content.Context;

import standin.AdScreen;

/** A rewarded video for one placement; load and show answer through its listener on the main looper. */
public final class RewardedVideoAd implements Ad {
    private static final int COLOR = 0xFF3F51B5;

    private final Context context;
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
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

    /**
     * Shows a loaded ad once: onLoggingImpression, a tap is onAdClicked, and when it closes
     * onRewardedVideoCompleted then onRewardedVideoClosed. Returns false, showing nothing, if no ad is loaded.
     */
    public boolean show() {
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        AdScreen.post(() -> {
            if (listener != null) {
                listener.onLoggingImpression(this);
            }
            AdScreen.show(context, "Audience Network rewarded video\n" + placementId, COLOR, () -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            }, () -> {
                if (listener != null) {
                    // This reports completion on every close. The real SDK reports it only when
                    // the video plays to the end.
                    listener.onRewardedVideoCompleted();
                    listener.onRewardedVideoClosed();
                }
            });
        });
        return true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** True once destroyed. */
    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
