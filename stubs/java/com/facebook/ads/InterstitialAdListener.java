/* Stand-in for Facebook Audience Network (not the real SDK): the listener of an interstitial ad. */
package com.facebook.ads;

/** Told about an interstitial's load, impression, click, display and dismissal. */
public interface InterstitialAdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onLoggingImpression(Ad ad);
}
