/*
 * Extends PromoListener with callbacks for an interstitial being displayed and dismissed.
 */
package com.zenvono.promo.sf.interstitial;

import unnamed.PromoListener;

public interface InterstitialPithListener extends PromoListener {
    void onInterstitialDisplayed();

    void onInterstitialDismissed();
}
