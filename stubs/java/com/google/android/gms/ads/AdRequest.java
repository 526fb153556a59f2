/* Stand-in for Google Mobile Ads (not the real SDK): an ad request; its options are accepted and not used. */
package com.google.android.gms.ads;

/** An ad request, made with {@link AdRequest.Builder}. */
public final class AdRequest {
    private AdRequest() {
    }

    /** Builds an {@link AdRequest}; test devices and the content URL are accepted and ignored. */
    public static final class Builder {
        public Builder() {
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
