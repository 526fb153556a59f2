/* Stand-in for Google Mobile Ads (not the real SDK): the legacy ad event listener that project classes extend. */
package com.google.android.gms.ads;

/** Receives load, open, leave-application and close events of an ad; every method does nothing by default. */
public abstract class AdListener {
    public AdListener() {
    }

    public void onAdLoaded() {
    }

    /** errorCode 1 means an invalid request (for example an empty ad unit id). */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
