/* Stand-in for Facebook Audience Network (not the real SDK): the listener of a rewarded video ad. */
package com.facebook.ads;

/** Told about a rewarded video's load, impression, click, completion and closing. */
public interface RewardedVideoAdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
