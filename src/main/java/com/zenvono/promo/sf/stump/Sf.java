package com.zenvono.promo.sf.stump;

/** A promo ad the app loads, shows once ready and destroys: PromoInterstitial, PromoVideo. */
public interface Sf {
    /**
     * Show the ad only while this returns true.
     */
    boolean isReadyToShow();

    void load();

    void destroy();
}
