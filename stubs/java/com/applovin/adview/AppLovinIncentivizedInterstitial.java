/*
 * Stand-in for the AppLovin SDK (com.applovin.adview), not the real SDK.
 */
package com.applovin.adview;

import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

import standin.AdScreen;

/** An AppLovin rewarded ad for one zone (or the default zone) that preloads one ad and shows it once. */
public final class AppLovinIncentivizedInterstitial {
    static final int COLOR = 0xFF00838F;
    private static final String TAG = "AppLovinIncentivized";

    private final String zoneId;
    private final AppLovinSdk sdk;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(null, AppLovinSdk.getInstance(context));
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId == null ? "" : zoneId, sdk);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        AppLovinAdLoadListener keep = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd loaded) {
                ad = loaded;
                if (listener != null) {
                    listener.adReceived(loaded);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (listener != null) {
                    listener.failedToReceiveAd(errorCode);
                }
            }
        };
        if (zoneId == null) {
            sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, keep);
        } else {
            sdk.getAdService().loadNextAdForZoneId(zoneId, keep);
        }
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /**
     * Shows the preloaded ad: displayed and playback began, then on close playback ended (fully watched),
     * reward verified and hidden. A tap is a click. Without a preloaded ad nothing is shown.
     */
    public void show(final Context context, final AppLovinAdRewardListener rewardListener,
            final AppLovinAdVideoPlaybackListener playbackListener, final AppLovinAdDisplayListener displayListener,
            final AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad;
        if (shown == null) {
            Log.w(TAG, "show() called with no ad ready");
            return;
        }
        ad = null;
        AdScreen.post(() -> {
            if (displayListener != null) {
                displayListener.adDisplayed(shown);
            }
            if (playbackListener != null) {
                playbackListener.videoPlaybackBegan(shown);
            }
            AdScreen.show(context, "AppLovin rewarded\n" + shown, COLOR, () -> {
                if (clickListener != null) {
                    clickListener.adClicked(shown);
                }
            }, () -> {
                if (playbackListener != null) {
                    // This stub always reports 100 percent viewed and fully watched once the
                    // placeholder closes, whereas the AppLovin SDK reports how much of the video
                    // was actually played.
                    playbackListener.videoPlaybackEnded(shown, 100.0, true);
                }
                if (rewardListener != null) {
                    // The reward map is fixed here; in the AppLovin SDK it carries the reward
                    // response from its server-side validation.
                    Map<String, String> response = new HashMap<>();
                    response.put("currency", "coins");
                    response.put("amount", "1");
                    rewardListener.userRewardVerified(shown, response);
                }
                if (displayListener != null) {
                    displayListener.adHidden(shown);
                }
            });
        });
    }

    /** Drops the preloaded ad; a placeholder already on screen closes by itself. */
    public void dismiss() {
        ad = null;
    }
}
