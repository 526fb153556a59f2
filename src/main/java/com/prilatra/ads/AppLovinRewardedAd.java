/*
 * Wraps an AppLovin incentivized interstitial and its four listeners behind the VideoAd interface.
 * The load method shows the ad straight away with the stored listeners and logs an event. Both
 * isAvailable and isValid require a non-null ad that reports itself ready. The release method
 * dismisses the ad and clears every reference, so later load calls do nothing and the validity
 * checks return false.
 */
package com.prilatra.ads;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public final class AppLovinRewardedAd implements VideoAd {

    public AppLovinIncentivizedInterstitial incentivizedAd;
    public AppLovinAdRewardListener rewardListener;
    public AppLovinAdVideoPlaybackListener videoPlaybackListener;
    public AppLovinAdDisplayListener displayListener;
    public AppLovinAdClickListener clickListener;

    public AppLovinRewardedAd(AppLovinIncentivizedInterstitial incentivizedAd, AppLovinAdRewardListener rewardListener,
            AppLovinAdVideoPlaybackListener videoPlaybackListener,
            AppLovinAdDisplayListener displayListener,
            AppLovinAdClickListener clickListener) {
        this.incentivizedAd = incentivizedAd;
        this.rewardListener = rewardListener;
        this.videoPlaybackListener = videoPlaybackListener;
        this.displayListener = displayListener;
        this.clickListener = clickListener;
    }

    @Override
    public final String getCacheKey() {
        return "applovinvideo";
    }

    @Override
    public final void load(Context context, int positionIndex) {
        // The null check makes load a no-op once release has run; the ad is shown here rather than
        // fetched, and the log call runs only after show.
        if (incentivizedAd != null) {
            incentivizedAd.show(context, rewardListener, videoPlaybackListener, displayListener, clickListener);
            AdEventLogger.logApplovinEvent(context, positionIndex, 0);
        }
    }

    @Override
    public final boolean isAvailable() {
        return isValid();
    }

    @Override
    public final boolean release() {
        // Dismiss is attempted only on a live ad, but every field is nulled either way and the
        // method always reports true.
        if (incentivizedAd != null) {
            incentivizedAd.dismiss();
        }
        incentivizedAd = null;
        rewardListener = null;
        videoPlaybackListener = null;
        displayListener = null;
        clickListener = null;
        return true;
    }

    @Override
    public final boolean isValid() {
        // Readiness is asked of the SDK on each call, so a non-null ad still counts as invalid
        // until it is ready to display.
        return incentivizedAd != null && incentivizedAd.isAdReadyToDisplay();
    }

}
