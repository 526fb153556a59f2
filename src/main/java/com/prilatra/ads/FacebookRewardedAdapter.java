/*
 * Adapts a Facebook Audience Network RewardedVideoAd to AbstractVideoAd. Each override passes its
 * call to the wrapped ad, and every instance reports the same fixed cache key.
 */
package com.prilatra.ads;

import android.content.Context;

import com.facebook.ads.RewardedVideoAd;

public final class FacebookRewardedAdapter extends AbstractVideoAd {
    public final RewardedVideoAd rewardedVideoAd;

    public FacebookRewardedAdapter(RewardedVideoAd rewardedVideoAd) {
        this.rewardedVideoAd = rewardedVideoAd;
    }

    @Override
    public final void load(Context context, int slot) {
        rewardedVideoAd.show();
        AdEventLogger.logFacebookEvent(context, slot, 0);
    }

    @Override
    public final boolean isValid() {
        // Valid only after the ad has loaded, and only while it has not been invalidated since.
        return rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated();
    }

    @Override
    public final boolean release() {
        rewardedVideoAd.destroy();
        return false;
    }

    @Override
    public final String getCacheKey() {
        return "facebook";
    }
}
