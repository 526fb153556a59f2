/* Stand-in for Google Mobile Ads (not the real SDK): a legacy app-install native ad whose texts are its unit id. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

/** An app-install ad; headline, body and call to action are the unit id, images carry an empty uri. */
public class NativeAppInstallAd extends NativeAd {
    /** Made by the stand-in AdLoader; listener gets the ad's clicks. */
    public NativeAppInstallAd(String adUnitId, AdListener listener) {
        super(adUnitId, listener);
    }

    public CharSequence getHeadline() {
        return adUnitId;
    }

    public CharSequence getBody() {
        return adUnitId;
    }

    public CharSequence getCallToAction() {
        return adUnitId;
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(new NativeAd.Image());
    }

    public NativeAd.Image getIcon() {
        return new NativeAd.Image();
    }

    /** No rating is known: null. */
    public Double getStarRating() {
        return null;
    }

    public void destroy() {
        release();
    }

    /** Receives a loaded app-install ad. */
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
