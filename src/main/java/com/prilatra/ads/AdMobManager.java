package com.prilatra.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.prilatra.video.FiVideoSDK;

/**
 * Holds the AdMob rewarded ad of the "admobv" channel and the load and show callbacks of each slot.
 */
public class AdMobManager {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Simple class name of the mediation adapter that served the last loaded ad, e.g. "AdMobAdapter".
     */
    public static String networkName = "AdMobAdapter";

    /**
     * One ad for all slots: each loadAd replaces it, so a show uses whichever ad was requested
     * last.
     */
    public static RewardedAd rewardedAd;

    public static final SparseArray<RewardedAdLoadCallback> loadCallbacks = new SparseArray<>();

    public static final SparseArray<RewardedAdCallback> rewardCallbacks = new SparseArray<>();

    public static void setLoadCallback(int slot, RewardedAdLoadCallback callback) {
        loadCallbacks.put(slot, callback);
    }

    public static void setRewardCallback(int slot, RewardedAdCallback callback) {
        rewardCallbacks.put(slot, callback);
    }

    public static boolean isReady() {
        return rewardedAd != null && rewardedAd.isLoaded();
    }

    /**
     * Requests a new ad for the unit; the slot's load callback hears the outcome.
     */
    public static void loadAd(String unitId, final int slot) {
        final RewardedAd ad = new RewardedAd(VideoSdkGlobals.appContext, unitId);
        // Set before the load finishes, so isReady stays false until this ad has loaded.
        rewardedAd = ad;
        AdRequest request = new AdRequest.Builder().addTestDevice(FiVideoSDK.getAdmobTestDeviceId()).build();
        ad.loadAd(request, new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                String adapter = ad.getMediationAdapterClassName();
                // Keeps the part after the last dot, e.g. "x.y.AdMobAdapter" gives "AdMobAdapter";
                // a name without a dot is kept whole.
                networkName = adapter.substring(adapter.lastIndexOf('.') + 1);
                // setLoadCallback must have run for this slot first, since SparseArray.get gives
                // null for an unset key.
                loadCallbacks.get(slot).onRewardedAdLoaded();
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                loadCallbacks.get(slot).onRewardedAdFailedToLoad(errorCode);
            }
        });
    }

    /**
     * Shows the loaded ad; the slot's reward callback hears how it goes.
     */
    public static void load(Context context, int slot) {
        // Requires an ad from loadAd; a context that is not an Activity is passed on as null.
        rewardedAd.show(context instanceof Activity ? (Activity) context : null, rewardCallbacks.get(slot));
    }
}
