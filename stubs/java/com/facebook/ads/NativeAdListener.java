/* Stand-in for Facebook Audience Network (not the real SDK): the listener of a native ad. */
package com.facebook.ads;

/** Told about a native ad's clicks and its impression. */
public interface NativeAdListener {
    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
