package com.prilatra.ads;

import com.prilatra.SfError;
import com.prilatra.video.Result;

/**
 * Callbacks an ad consumer receives over an ad's life.
 */
public interface AdEventListener {

    void onAdDismissed();

    void onAdFailed(SfError error);

    void onAdComplete(Result result);

    void onAdShown();

    void onAdClicked();

    void onAdRewarded();

    void onAdPreloaded();

}
