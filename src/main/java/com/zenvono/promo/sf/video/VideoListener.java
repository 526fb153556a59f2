package com.zenvono.promo.sf.video;

import com.prilatra.SfError;

/** The app's listener of a PromoVideo. */
public interface VideoListener {
    /**
     * A load ends in onLoaded or onError. The others follow a video that was shown.
     */
    void onLoaded();

    void onError(SfError error);

    void onClicked();

    void onVideoStarted();

    void onVideoCompleted();
}
