/* Stand-in for Google Mobile Ads (not the real SDK): an AdMob rewarded ad that shows a full-screen placeholder. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import standin.AdScreen;

/** An AdMob rewarded ad for one unit id; load and show answer through their callbacks on the main looper. */
public final class RewardedAd {
    private static final int COLOR = 0xFF0D47A1;

    private final String adUnitId;
    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loaded when the unit id is non-empty, else onRewardedAdFailedToLoad(1). */
    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        // The request is not read here, while the SDK sends it out to fetch an ad.
        AdScreen.post(() -> {
            boolean ok = adUnitId != null && !adUnitId.isEmpty();
            loaded = ok;
            if (callback != null) {
                if (ok) {
                    callback.onRewardedAdLoaded();
                } else {
                    callback.onRewardedAdFailedToLoad(1);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The adapter that served the ad: always AdMob itself here. */
    public String getMediationAdapterClassName() {
        return "AdMobAdapter";
    }

    /**
     * Shows a loaded ad once: onRewardedAdOpened, then when it closes onUserEarnedReward and onRewardedAdClosed.
     * A second show gives onRewardedAdFailedToShow(1), a show before loading onRewardedAdFailedToShow(2).
     */
    public void show(final Activity activity, final RewardedAdCallback callback) {
        AdScreen.post(() -> {
            if (shown || !loaded) {
                if (callback != null) {
                    callback.onRewardedAdFailedToShow(shown ? 1 : 2);
                }
                return;
            }
            shown = true;
            loaded = false;
            if (callback != null) {
                callback.onRewardedAdOpened();
            }
            AdScreen.show(activity, "AdMob rewarded\n" + adUnitId, COLOR, null, () -> {
                if (callback != null) {
                    callback.onUserEarnedReward(new RewardItem() {
                    });
                    callback.onRewardedAdClosed();
                }
            });
        });
    }
}
