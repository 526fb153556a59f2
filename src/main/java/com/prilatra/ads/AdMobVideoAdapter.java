/*
 * Exposes the AdMob-mediated rewarded video through the VideoAd contract by delegating to
 * AdMobManager. load runs AdMobManager.load on the main thread, directly when already there and by
 * posting to AdMobManager.mainHandler otherwise, and then logs a request with event code 0. Both
 * isAvailable and isValid report AdMobManager.isReady(), and the cache key matches the "admobv"
 * network string used in AdEventLogger.
 */
package com.prilatra.ads;

import android.content.Context;
import android.os.Looper;

public final class AdMobVideoAdapter implements VideoAd {

    @Override
    public final void load(final Context context, final int slotId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AdMobManager.load(context, slotId);
        } else {
            AdMobManager.mainHandler.post(new Runnable() {
                public final void run() {
                    AdMobManager.load(context, slotId);
                }
            });
        }

        String adapterName = AdMobManager.networkName;

        // Attributes the request log to the mediated network named by AdMobManager.networkName;
        // any unrecognised name falls through to the AdMob log.
        if (!adapterName.equals("AdMobAdapter")) {
            if (adapterName.equals("ApplovinAdapter")) {
                AdEventLogger.logApplovinEvent(context, slotId, 0);
                return;
            }
            if (adapterName.equals("FacebookAdapter")) {
                AdEventLogger.logFacebookEvent(context, slotId, 0);
                return;
            }
            if (adapterName.equals("IronSourceRewardedAdapter")) {
                AdEventLogger.logIronSourceAd(context, slotId, 0);
                return;
            }
            if (adapterName.equals("UnityAdapter")) {
                AdEventLogger.logUnityAd(context, slotId, 0);
                return;
            }
        }

        AdEventLogger.logAdMobEvent(context, slotId, 0);
    }

    @Override
    public final boolean isAvailable() {
        return AdMobManager.isReady();
    }

    @Override
    public final boolean release() {
        return true;
    }

    @Override
    public final boolean isValid() {
        return AdMobManager.isReady();
    }

    @Override
    public final String getCacheKey() {
        return "admobv";
    }

}
