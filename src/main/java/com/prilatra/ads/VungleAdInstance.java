/*
 * Represents one loaded Vungle placement, handed out by VungleRewardedAd after a successful load.
 * Its load method plays the ad: on the main thread, and only when Vungle.canPlayAd reports the
 * placement ready, it calls back into adListener.playAd. isValid makes the same readiness check
 * and returns false for an empty placement id.
 */
package com.prilatra.ads;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.vungle.warren.Vungle;

public class VungleAdInstance extends AbstractVideoAd {

    public static final String TAG = "p";

    public final String placementId;

    public VungleRewardedAd adListener;

    public VungleAdInstance(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public final String getCacheKey() {
        return "vungle";
    }

    @Override
    public final void load(final Context context, final int slotId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            playAd(context, slotId);
        } else {
            VungleRewardedAd.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    playAd(context, slotId);
                }
            });
        }
    }

    @Override
    public final boolean release() {
        return false;
    }

    @Override
    public final boolean isValid() {
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }
        return Vungle.canPlayAd(placementId);
    }

    /**
     * Nothing happens, and nothing is logged, when adListener is unset or the placement cannot
     * play.
     */
    private void playAd(Context context, int slotId) {
        if (Vungle.canPlayAd(this.placementId)) {
            if (this.adListener != null) {
                this.adListener.playAd(context, slotId, this.placementId);
            }
        }
    }
}
