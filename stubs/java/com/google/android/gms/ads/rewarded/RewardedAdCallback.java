/* Stand-in for Google Mobile Ads (not the real SDK): the show callback of a rewarded ad. */
package com.google.android.gms.ads.rewarded;

/** Told when a rewarded ad opens, rewards, closes or fails to show; the methods do nothing by default. */
public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public void onUserEarnedReward(RewardItem reward) {
    }

    /** errorCode 1 means the ad was already shown, 2 that it is not loaded. */
    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
