package com.zenvono.promo.sf.interstitial;

import com.prilatra.SfError;

/** The app's listener of a PromoInterstitial. */
public interface InterstitialPromoListener {
    /**
     * A load ends in onLoaded or onError. The other three follow an interstitial that was shown.
     */
    void onLoaded();

    void onError(SfError error);

    void onClicked();

    void onInterstitialDisplayed();

    void onInterstitialDismissed();
}
