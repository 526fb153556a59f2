/*
 * Fluent builder that collects ad placement holders per ad kind and then hands them to
 * FiConfigHolder. Each adding method ignores null or empty input, creates its list lazily, stamps
 * the holder's adType (native 0, banner 1, interstitial, full-screen and splash 2, video 3, exit
 * offerwall 4) and fills an empty defaultPriority with a per-kind default. build() reads the
 * static PlacementConfig.lastPlacementId, so it depends on which PlacementConfig was built last
 * anywhere in the process.
 */
package com.prilatra.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FiConfig {
    public String appLicense;
    public List<PlacementConfigHolder> nativeAds;
    public List<PlacementConfigHolder> nativeAdList;
    public List<PlacementConfigHolder> nativeAdBackups;
    public List<PlacementConfigHolder> bannerAds;
    public List<PlacementConfigHolder> interstitialAds;
    public List<PlacementConfigHolder> videoAds;
    public PlacementConfigHolder fullScreenAd;
    public PlacementConfigHolder splashAd;
    public PlacementConfigHolder exitOfferwallAd;
    public PlacementConfigHolder notificationAd;
    public String crabKey;

    public static FiConfig create() {
        return new FiConfig();
    }

    public final FiConfig appLicense(String license) {
        if (TextUtils.isEmpty(license)) {
            return this;
        }

        this.appLicense = license;
        return this;
    }

    /**
     * Null entries are skipped when tagging, but addAll still puts them into bannerAds.
     */
    public final FiConfig bannerAd(PlacementConfigHolder... holders) {
        if (holders == null || holders.length == 0) {
            return this;
        }
        if (bannerAds == null) {
            bannerAds = new ArrayList<>();
        }

        for (PlacementConfigHolder holder : holders) {
            if (holder == null) {
                continue;
            }
            // Mutates the caller's holder, so a holder passed to two kinds keeps the adType of the
            // last call.
            holder.adType = 1;
            if (TextUtils.isEmpty(holder.defaultPriority)) {
                holder.defaultPriority = "admobb";
            }
        }

        bannerAds.addAll(Arrays.asList(holders));
        return this;
    }

    /**
     * Ids of zero or below are ignored; the admob ids pass through unchanged, so calling with none
     * still gives the holder an empty admobBannerIds list.
     */
    public final FiConfig bannerAdAndAdmob(int id, String... admobId) {
        if (id <= 0) {
            return this;
        }
        // build() also records id as PlacementConfig.lastPlacementId.
        PlacementConfigHolder holder = PlacementConfig.create(id)
                .admobBannerAdId(admobId)
                .build();
        bannerAd(holder);
        return this;
    }

    public final FiConfigHolder build() {
        // Without backups, fall back to the most recently built placement id
        if (nativeAdBackups == null || nativeAdBackups.size() == 0) {
            if (PlacementConfig.lastPlacementId > 0) {
                natveAdBackup(PlacementConfig.lastPlacementId);
            }
        }
        // The holder takes the list references, not copies, so adding to an already created list
        // after build also changes the built holder.
        return new FiConfigHolder(this);
    }

    public final FiConfig crabKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return this;
        }

        this.crabKey = key;
        return this;
    }

    public final FiConfig exitOfferwallAd(PlacementConfigHolder holder) {
        if (holder == null) {
            return this;
        }

        // No default priority is filled in for this kind.
        holder.adType = 4;

        this.exitOfferwallAd = holder;
        return this;
    }

    /**
     * Replaces any earlier full-screen holder; the value reaches JSON as notify_id through
     * FiConfigHolder.
     */
    public final FiConfig fullScreenAd(PlacementConfigHolder holder) {
        if (holder == null) {
            return this;
        }

        holder.adType = 2;
        if (TextUtils.isEmpty(holder.defaultPriority)) {
            holder.defaultPriority = "admobis#fbis";
        }

        this.fullScreenAd = holder;
        return this;
    }

    public final FiConfig interstitialAd(PlacementConfigHolder... holders) {
        if (holders == null || holders.length == 0) {
            return this;
        }
        if (interstitialAds == null) {
            interstitialAds = new ArrayList<>();
        }

        for (PlacementConfigHolder holder : holders) {
            if (holder == null) {
                continue;
            }
            holder.adType = 2;
            if (TextUtils.isEmpty(holder.defaultPriority)) {
                holder.defaultPriority = "admobis#fbis";
            }
        }
        interstitialAds.addAll(Arrays.asList(holders));
        return this;
    }

    public final FiConfig interstitialAdAndAdmob(int id, String... admobId) {
        if (id <= 0) {
            return this;
        }
        PlacementConfigHolder holder = PlacementConfig.create(id).admobInterstitialId(admobId).build();
        interstitialAd(holder);
        return this;
    }

    /**
     * Each id becomes a holder with no network ids, tagged native with the admob#facebook default
     * by the overload below; ids of zero or below are not filtered here.
     */
    public final FiConfig nativeAd(int... ids) {
        if (ids == null || ids.length == 0) {
            return this;
        }

        for (int item : ids) {
            PlacementConfigHolder holder = PlacementConfig.create(item).build();
            nativeAd(holder);
        }

        return this;
    }

    public final FiConfig nativeAd(PlacementConfigHolder... holders) {
        if (holders == null || holders.length == 0) {
            return this;
        }
        if (nativeAds == null) {
            nativeAds = new ArrayList<>();
        }

        for (PlacementConfigHolder holder : holders) {
            if (holder == null) {
                continue;
            }
            holder.adType = 0;
            if (TextUtils.isEmpty(holder.defaultPriority)) {
                holder.defaultPriority = "admob#facebook";
            }
        }
        nativeAds.addAll(Arrays.asList(holders));
        return this;
    }

    public final FiConfig nativeAdAndAdmob(int id, String admobId) {
        if (id <= 0) {
            return this;
        }
        PlacementConfigHolder holder = PlacementConfig.create(id).admobNativeAdId(admobId).build();
        nativeAd(holder);
        return this;
    }

    /**
     * Unlike the other list methods this neither tags adType nor sets a default priority, and null
     * entries are added as given.
     */
    public final FiConfig nativeAdList(PlacementConfigHolder... holders) {
        if (holders == null || holders.length == 0) {
            return this;
        }
        if (nativeAdList == null) {
            nativeAdList = new ArrayList<>();
        }

        nativeAdList.addAll(Arrays.asList(holders));
        return this;
    }

    /**
     * Backups carry defFun download_tp and no priority; this also updates
     * PlacementConfig.lastPlacementId through build().
     */
    public final FiConfig natveAdBackup(int id) {
        if (id <= 0) {
            return this;
        }
        if (nativeAdBackups == null) {
            nativeAdBackups = new ArrayList<>();
        }
        PlacementConfig config = PlacementConfig.create().placementId(id);
        config.defaultFun = "download_tp";
        PlacementConfigHolder item = config.build();
        nativeAdBackups.add(item);
        return this;
    }

    public final FiConfig notificationAd(PlacementConfigHolder holder) {
        if (holder == null) {
            return this;
        }
        // The holder is also added to videoAds, tagged adType 3 with the video default priority,
        // before being kept as notificationAd.
        videoAd(holder);

        this.notificationAd = holder;
        return this;
    }

    public final FiConfig splashAd(PlacementConfigHolder holder) {
        if (holder == null) {
            return this;
        }

        // Splash uses the same adType and default priority as interstitial and full-screen ads.
        holder.adType = 2;
        if (TextUtils.isEmpty(holder.defaultPriority)) {
            holder.defaultPriority = "admobis#fbis";
        }

        this.splashAd = holder;
        return this;
    }

    public final FiConfig videoAd(PlacementConfigHolder... holders) {
        if (holders == null || holders.length == 0) {
            return this;
        }
        if (videoAds == null) {
            videoAds = new ArrayList<>();
        }

        for (PlacementConfigHolder holder : holders) {
            if (holder == null) {
                continue;
            }
            holder.adType = 3;
            if (TextUtils.isEmpty(holder.defaultPriority)) {
                holder.defaultPriority = "admobv#facebook#unity#applovinvideo";
            }
        }
        videoAds.addAll(Arrays.asList(holders));
        return this;
    }

    public final FiConfig videoAdAndAdmob(int id, String admobId) {
        if (id <= 0) {
            return this;
        }
        PlacementConfigHolder holder = PlacementConfig.create(id).admobVideoId(admobId).build();
        videoAd(holder);
        return this;
    }


}
