/*
 * Callbacks for one ad's lifecycle, from start or failure through reward, completion and close.
 */
package com.prilatra.ads;

import com.prilatra.SfError;
import com.prilatra.video.Result;

public interface AdEventListener {

    void onAdStarted();

    void onAdFailed(SfError error);

    void onAdComplete(Result result);

    void onAdClicked();

    void onAdPlayable();

    void onAdRewarded();

    void onAdClosed();

}
