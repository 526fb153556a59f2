/* Stand-in for Google Mobile Ads (not the real SDK): an Ad Manager ad request; its options are accepted and not used. */
package com.google.android.gms.ads.doubleclick;

/** An Ad Manager ad request, made with {@link PublisherAdRequest.Builder}. */
public final class PublisherAdRequest {
    private PublisherAdRequest() {
    }

    /** Builds a {@link PublisherAdRequest}; test devices are accepted and ignored. */
    public static final class Builder {
        public Builder() {
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
