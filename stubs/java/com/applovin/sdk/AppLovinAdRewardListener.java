/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), not the real SDK.
 */
package com.applovin.sdk;

import java.util.Map;

/** Receives the reward outcome of an AppLovin incentivized ad. */
public interface AppLovinAdRewardListener {
    void userRewardVerified(AppLovinAd ad, Map<String, String> response);

    void userOverQuota(AppLovinAd ad, Map<String, String> response);

    void userRewardRejected(AppLovinAd ad, Map<String, String> response);

    void validationRequestFailed(AppLovinAd ad, int responseCode);

    void userDeclinedToViewAd(AppLovinAd ad);
}
