/*
 * Stand-in for the AppLovin SDK (com.applovin.adview), not the real SDK.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

/** Creates the dialogs that show loaded AppLovin interstitials. */
public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        // Unlike AppLovin, this stub ignores sdk.
        return new AppLovinInterstitialAdDialog(context);
    }
}
