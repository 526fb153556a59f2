/* Stand-in for Google Mobile Ads (not the real SDK): the native ad loader for app-install and content ads. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import standin.AdScreen;

/** Loads one native ad and hands it to the format listener set on its {@link AdLoader.Builder}. */
public final class AdLoader {
    private final String adUnitId;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private final NativeContentAd.OnContentAdLoadedListener contentListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.appInstallListener = builder.appInstallListener;
        this.contentListener = builder.contentListener;
        this.adListener = builder.adListener;
    }

    /**
     * With a non-empty unit id, answers with an app-install ad when that format was asked for, else with a
     * content ad; its texts are the unit id. Otherwise the AdListener gets onAdFailedToLoad(1).
     */
    public void loadAd(AdRequest request) {
        AdScreen.post(() -> {
            boolean ok = adUnitId != null && !adUnitId.isEmpty();
            if (ok && appInstallListener != null) {
                appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(adUnitId, adListener));
            } else if (ok && contentListener != null) {
                contentListener.onContentAdLoaded(new NativeContentAd(adUnitId, adListener));
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(1);
            }
        });
    }

    /** Collects the unit id, format listeners and AdListener of an {@link AdLoader}. */
    public static final class Builder {
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            this.appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            this.contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /** Accepted and ignored. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
