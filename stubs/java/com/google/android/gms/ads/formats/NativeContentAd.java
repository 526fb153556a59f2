/* Stand-in for Google Mobile Ads (not the real SDK): a legacy content native ad whose texts are its unit id. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

/** A content ad; headline, body and call to action are the unit id, images carry an empty uri. */
public class NativeContentAd extends NativeAd {
    /** Made by the stand-in AdLoader; listener gets the ad's clicks. */
    public NativeContentAd(String adUnitId, AdListener listener) {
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

    public NativeAd.Image getLogo() {
        return new NativeAd.Image();
    }

    public void destroy() {
        release();
    }

    /** Receives a loaded content ad. */
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
