/* Stand-in for Google Mobile Ads (not the real SDK): the old rewarded-video type, present only so that a probe by class name finds it. */
package com.google.android.gms.ads.reward;

/** Empty marker: the project only checks that this class exists. */
public final class RewardedVideoAd {
    /**
     * The SDK's RewardedVideoAd is an interface, not a class.
     */
    private RewardedVideoAd() {
    }
}
