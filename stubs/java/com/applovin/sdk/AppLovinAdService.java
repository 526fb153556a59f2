/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), not the real SDK.
 */
package com.applovin.sdk;

import android.text.TextUtils;

import standin.AdScreen;

/** Loads AppLovin ads: a zone load succeeds for a non-empty zone id, a default-zone load always succeeds. */
public final class AppLovinAdService {
    /** The stand-in's error code for a load with an empty zone id. */
    private static final int INVALID_ZONE = -7;

    AppLovinAdService() {
    }

    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        AdScreen.post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(zoneId)) {
                listener.failedToReceiveAd(INVALID_ZONE);
            } else {
                listener.adReceived(new LoadedAd(zoneId));
            }
        });
    }

    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        AdScreen.post(() -> {
            if (listener != null) {
                // Never fails in this stub; the real SDK can report failedToReceiveAd.
                listener.adReceived(new LoadedAd("default zone, " + size));
            }
        });
    }

    /** The ad a load hands out; it only knows where it came from. */
    private static final class LoadedAd implements AppLovinAd {
        private final String zone;

        LoadedAd(String zone) {
            this.zone = zone;
        }

        @Override
        public String toString() {
            return zone;
        }
    }
}
