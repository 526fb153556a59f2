/* Stand-in for Google Mobile Ads (not the real SDK): the common supertype of the legacy native ad formats. */
package com.google.android.gms.ads.formats;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;

import standin.AdScreen;

/** A loaded native ad; its clicks are reported to the AdListener of the loader that made it. */
public abstract class NativeAd {
    final String adUnitId;
    private AdListener adListener;

    NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    /** A click on one of the ad's asset views: the SDK opens the landing page and the user comes back. */
    void performClick() {
        final AdListener listener = adListener;
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdLeftApplication();
            AdScreen.post(listener::onAdClosed);
        }
    }

    void release() {
        adListener = null;
    }

    /** An image asset; nothing is fetched, so its uri is {@link Uri#EMPTY}, never null. */
    public static class Image {
        Image() {
        }

        public Uri getUri() {
            return Uri.EMPTY;
        }
    }
}
