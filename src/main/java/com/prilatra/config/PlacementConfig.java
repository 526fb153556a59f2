/*
 * Mutable builder for one placement's network ids, priority and extra key values; build() copies
 * its state into a PlacementConfigHolder and records its placement id in the static
 * lastPlacementId that FiConfig.build() reads. The list setters append, so repeated calls
 * accumulate ids, while the single-value setters overwrite.
 */
package com.prilatra.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlacementConfig {
    /**
     * Shared by every instance; -999 marks that nothing has been built, and any later build
     * overwrites it, including with 0 or a negative id.
     */
    public static int lastPlacementId = -999;
    public int placementId;
    public String defaultPriority;
    public String defaultFun;

    public List<String> facebookNativeIds;
    public List<String> admobBannerIds;
    public List<String> admobInterstitialIds;
    public List<String> applovinInterstitialIds;
    public List<String> facebookInterstitialIds;

    public String admobNativeId;
    public String admobVideoId;

    public String facebookVideoId;

    public String unityGameId;
    public String unityPlacementId;

    public String vungleAppId;
    public String vunglePlacementId;

    /**
     * Written at the top level of the placement's JSON next to pid and the other keys, by way of
     * ValueMap.
     */
    public Map<String, Object> keyValues;

    public PlacementConfig(int placementId) {
        this.placementId = placementId;
    }

    public PlacementConfig() {

    }

    /**
     * A null key or a null or empty value list is ignored; an existing entry under the same key is
     * replaced, e.g. addKeyList("k", "a") then addKeyVal("k", "b") leaves "b".
     */
    public final PlacementConfig addKeyList(String key, String... value) {
        if (key == null) {
            return this;
        }
        if (value == null || value.length == 0) {
            return this;
        }

        if (keyValues == null) {
            keyValues = new HashMap<>();
        }
        keyValues.put(key, Arrays.asList(value));
        return this;
    }

    public final PlacementConfig addKeyVal(String key, String value) {
        if (key == null) {
            return this;
        }
        if (value == null) {
            return this;
        }

        if (keyValues == null) {
            keyValues = new HashMap<>();
        }
        keyValues.put(key, value);
        return this;
    }

    /**
     * Only a null array is ignored; an empty one still creates an empty list, which serializes as
     * ambids: [].
     */
    public final PlacementConfig admobBannerAdId(String... id) {
        if (id == null) {
            return this;
        }

        if (admobBannerIds == null) {
            admobBannerIds = new ArrayList<>();
        }
        admobBannerIds.addAll(Arrays.asList(id));
        return this;
    }

    public final PlacementConfig admobInterstitialId(String... id) {
        if (id == null) {
            return this;
        }

        if (admobInterstitialIds == null) {
            admobInterstitialIds = new ArrayList<>();
        }
        admobInterstitialIds.addAll(Arrays.asList(id));
        return this;
    }

    /**
     * Serialized under amid, the same key as admobVideoId.
     */
    public final PlacementConfig admobNativeAdId(String id) {
        this.admobNativeId = id;
        return this;
    }

    public final PlacementConfig admobVideoId(String id) {
        this.admobVideoId = id;
        return this;
    }

    public final PlacementConfig applovinInterstitialId(String... id) {
        if (id == null) {
            return this;
        }

        if (applovinInterstitialIds == null) {
            applovinInterstitialIds = new ArrayList<>();
        }
        applovinInterstitialIds.addAll(Arrays.asList(id));
        return this;
    }

    // Remembers the id so FiConfig.build() can add a backup native placement
    public final PlacementConfigHolder build() {
        PlacementConfig.lastPlacementId = this.placementId;
        // The holder shares this config's list and map objects, so appending ids after build also
        // changes built holders.
        return new PlacementConfigHolder(this);
    }

    /**
     * If every entry is empty the result is an empty string, which FiConfig's adding methods then
     * replace with their per-kind default.
     */
    public final PlacementConfig defaultPriority(String... priority) {
        if (priority == null || priority.length == 0) {
            return this;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < priority.length; i++) {
            // Empty entries are skipped, so ("", "a", "b") gives "a#b".
            if (TextUtils.isEmpty(priority[i])) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("#");
            }
            builder.append(priority[i]);
        }
        this.defaultPriority = builder.toString();
        return this;
    }

    public final PlacementConfig facebookInterstitialAdId(String... id) {
        if (id == null) {
            return this;
        }

        if (facebookInterstitialIds == null) {
            facebookInterstitialIds = new ArrayList<String>();
        }
        facebookInterstitialIds.addAll(Arrays.asList(id));
        return this;
    }

    public final PlacementConfig facebookNativeAdId(String... id) {
        if (id == null) {
            return this;
        }

        if (facebookNativeIds == null) {
            facebookNativeIds = new ArrayList<String>();
        }
        facebookNativeIds.addAll(Arrays.asList(id));
        return this;
    }

    public final PlacementConfig facebookVideoAdId(String id) {
        this.facebookVideoId = id;
        return this;
    }

    public final PlacementConfig placementId(int id) {
        this.placementId = id;
        return this;
    }

    public final PlacementConfig unityGameId(String key) {
        this.unityGameId = key;
        return this;
    }

    public final PlacementConfig unityPlacementId(String id) {
        this.unityPlacementId = id;
        return this;
    }

    public final PlacementConfig vungleAppId(String key) {
        this.vungleAppId = key;
        return this;
    }

    public final PlacementConfig vunglePlacementId(String id) {
        this.vunglePlacementId = id;
        return this;
    }

    public static PlacementConfig create(int id) {
        return new PlacementConfig(id);
    }

    /**
     * The no-argument form leaves placementId at 0, which the holder turns into pid "0" unless
     * placementId(int) is called.
     */
    public static PlacementConfig create() {
        return new PlacementConfig();
    }

}
