/* Stand-in for Google Mobile Ads (not the real SDK): the container view of a app-install native ad. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

/** A {@link NativeAdView} for app-install ads; its call-to-action and headline views take clicks. */
public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setCallToActionView(View view) {
        registerAssetView(view);
    }

    public void setHeadlineView(View view) {
        registerAssetView(view);
    }
}
