/*
 * Maps a vendor string to a new loader for a slot and filters channel names against
 * AdNetworks.names. createLoader returns null for an unknown vendor. It also returns null for each
 * third-party vendor whose SDK class NetworkUtils.isClassAvailable cannot find, after logging a
 * warning under "AD_CHANNEL_ERROR". Only "download" is created without a class check.
 */
package com.prilatra.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoLoaderFactory {

    public static final String TAG = "aq";

    /**
     * Each call returns a new instance; VideoCacheManager caches it per slot and channel.
     */
    public static VideoAdLoader<VideoAd> createLoader(int slotId, String vendor, Context context) {
        VideoAdLoader<VideoAd> videoLoader = null;
        // Vendor names must match exactly, so "Unity" with a capital letter matches no branch and
        // returns null.
        if ("download".equals(vendor)) {
            videoLoader = new VideoCacheLoader(context, slotId);
        }
        else if ("facebook".equals(vendor)) {
            // Checking for the SDK's listener class first means the adapter is built only when
            // that SDK's class is found.
            if (!NetworkUtils.isClassAvailable("com.facebook.ads.RewardedVideoAdListener")) {
                String err = "Facebook rewarded video sf class not found";
                android.util.Log.w("AD_CHANNEL_ERROR", err);
            }
            else {
                videoLoader = new FacebookRewardAdapter(context, slotId);
            }
        }
        else if ("admobv".equals(vendor)) {
            if (!NetworkUtils.isClassAvailable("com.google.android.gms.ads.reward.RewardedVideoAd")) {
                String err = "AdMob rewarded video sf class not found";
                android.util.Log.w("AD_CHANNEL_ERROR", err);
            }
            else {
                videoLoader = new AdMobRewardedAd(context, slotId);
            }
        }
        else if ("unity".equals(vendor)) {
            if (!NetworkUtils.isClassAvailable("com.unity3d.ads.IUnityAdsListener")) {
                String err = "Unity rewarded video sf class not found";
                android.util.Log.w("AD_CHANNEL_ERROR", err);
            }
            else {
                videoLoader = new UnityVideoLoader(context, slotId);
            }
        }
        else if ("vungle".equals(vendor)) {
            if (!NetworkUtils.isClassAvailable("com.vungle.warren.PlayAdCallback")) {
                String err = "Vungle rewarded video sf class not found";
                android.util.Log.w("AD_CHANNEL_ERROR", err);
            }
            else {
                videoLoader = new VungleRewardedAd(context, slotId);
            }
        }
        else if ("ironsource".equals(vendor)) {
            if (!NetworkUtils.isClassAvailable("com.ironsource.mediationsdk.sdk.RewardedVideoListener")) {
                String err = "IronSource rewarded video sf class not found";
                android.util.Log.w("AD_CHANNEL_ERROR", err);
            }
            else {
                videoLoader = new IronSourceVideoLoader(context, slotId);
            }
        }
        else if ("applovinvideo".equals(vendor)) {
            if (!NetworkUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk")) {
                String err = "Applovin rewarded video sf class not found";
                android.util.Log.w("AD_CHANNEL_ERROR", err);
            }
            else {
                videoLoader = new AppLovinVideoAdapter(context, slotId);
            }
        }

        return videoLoader;
    }

    public static List<String> filterSupported(List<String> names) {
        // Sized for the full supported list; the output keeps the input order, including
        // duplicates.
        List<String> supported = new ArrayList<>(AdNetworks.names.length);
        List<String> supportedNames = Arrays.asList(AdNetworks.names);
        String name;
        for (int i = 0; i < names.size(); i++) {
            name = names.get(i);
            // contains compares with equals, so names not in AdNetworks.names are dropped.
            if (supportedNames.contains(name)) {
                supported.add(name);
            }
        }
        return supported;
    }
}
