/*
 * Stand-in for the AppLovin SDK (com.applovin.adview), not the real SDK.
 */
package com.applovin.adview;

import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import standin.AdScreen;

/** Shows a loaded AppLovin ad as an interstitial and reports display, playback and clicks. */
public final class AppLovinInterstitialAdDialog {
    private final Context context;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdVideoPlaybackListener playbackListener;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        playbackListener = listener;
    }

    /** Displayed and playback began, then on close playback ended and hidden; a tap is a click. */
    public void showAndRender(final AppLovinAd ad) {
        if (ad == null) {
            Log.w("AppLovinInterstitial", "showAndRender(null)");
            return;
        }
        AdScreen.post(() -> {
            if (displayListener != null) {
                displayListener.adDisplayed(ad);
            }
            if (playbackListener != null) {
                playbackListener.videoPlaybackBegan(ad);
            }
            AdScreen.show(context, "AppLovin interstitial\n" + ad, AppLovinIncentivizedInterstitial.COLOR, () -> {
                if (clickListener != null) {
                    clickListener.adClicked(ad);
                }
            }, () -> {
                if (playbackListener != null) {
                    // Always 100 percent and fully watched in this stub, whatever was shown; the
                    // AppLovin SDK reports the portion of the video actually played.
                    playbackListener.videoPlaybackEnded(ad, 100.0, true);
                }
                if (displayListener != null) {
                    displayListener.adHidden(ad);
                }
            });
        });
    }
}
