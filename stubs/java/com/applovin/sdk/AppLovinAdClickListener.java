/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), not the real SDK.
 */
package com.applovin.sdk;

/** Told when a shown AppLovin ad is tapped. */
public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
