/* Stand-in for Google Mobile Ads (not the real SDK): the load callback of a rewarded ad. */
package com.google.android.gms.ads.rewarded;

/** Told whether a rewarded ad loaded; the methods do nothing by default. */
public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    /** errorCode 1 means an invalid request (for example an empty ad unit id). */
    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
