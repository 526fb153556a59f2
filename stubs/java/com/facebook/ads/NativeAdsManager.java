/* Stand-in for Facebook Audience Network (not the real SDK): loads a batch of native ads for one placement. */
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.AdScreen;

/** Loads count native ads at once and hands them out in turn. */
public final class NativeAdsManager {
    private final Context context;
    private final String placementId;
    private final int count;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** With a non-empty placement id, answers onAdsLoaded with count ads; otherwise onAdError. */
    public void loadAds() {
        AdScreen.post(() -> {
            ads.clear();
            next = 0;
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) {
                    listener.onAdError(AdError.NO_FILL);
                }
                return;
            }
            // This always gives exactly count ads. The real manager may load fewer than count.
            for (int i = 0; i < count; i++) {
                ads.add(new NativeAd(context, placementId));
            }
            if (listener != null) {
                listener.onAdsLoaded();
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    /** The loaded ads one after another, starting again after the last; null when none are loaded. */
    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        NativeAd ad = ads.get(next % ads.size());
        next++;
        return ad;
    }

    /** Told when a batch has loaded or failed. */
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }
}
