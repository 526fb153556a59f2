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
     * Callers give the placement name as s; an empty or null name stores the ad as lastAd instead
     * of in adsByName.
     */
    public static void register(VungleRewardedAd ad, String s) {
        if (!initialized) {
            initialized = true;
        }
        if (TextUtils.isEmpty(s)) {
            s = "";
        }
        // A null ad is ignored, so a later register with the same name never clears an entry.
        if (ad != null) {
            if (TextUtils.isEmpty(s)) {
                lastAd = ad;
            } else {
                adsByName.put(s, ad);
            }
        }
    }
}
