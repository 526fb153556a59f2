/* Stand-in for Google Mobile Ads (not the real SDK): native ad options, accepted and not used. */
package com.google.android.gms.ads.formats;

/** Options for native ad loading, made with {@link NativeAdOptions.Builder}. */
public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    /** Builds {@link NativeAdOptions}; the settings are ignored. */
    public static final class Builder {
        public Builder() {
        }

        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        public Builder setImageOrientation(int orientation) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
