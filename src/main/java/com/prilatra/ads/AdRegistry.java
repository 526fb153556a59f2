package com.prilatra.ads;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AdRegistry {

    public static final String TAG = "o";

    public static Map<String, VungleRewardedAd> adsByName = new HashMap<>();

    public static boolean initialized = false;

    // Ad registered without a placement name
    public static VungleRewardedAd lastAd;

    /**
     * An empty or null placement name stores the ad as lastAd instead of in adsByName.
     */
    public static void register(VungleRewardedAd ad, String placement) {
        if (!initialized) {
            initialized = true;
        }
        if (TextUtils.isEmpty(placement)) {
            placement = "";
        }
        // A null ad is ignored, so a later register with the same name never clears an entry.
        if (ad != null) {
            if (TextUtils.isEmpty(placement)) {
                lastAd = ad;
            } else {
                adsByName.put(placement, ad);
            }
        }
    }
}
