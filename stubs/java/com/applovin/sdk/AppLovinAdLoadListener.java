/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), not the real SDK.
 */
package com.applovin.sdk;

/** Receives the result of an AppLovin ad load, on the main looper. */
public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
