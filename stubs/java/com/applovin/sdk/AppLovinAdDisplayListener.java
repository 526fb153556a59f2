/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), not the real SDK.
 */
package com.applovin.sdk;

/** Told when an AppLovin ad appears on screen and when it goes away. */
public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
