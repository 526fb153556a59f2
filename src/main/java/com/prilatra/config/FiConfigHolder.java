/*
 * Snapshot of a FiConfig whose public fields carry KeyName annotations that JsonSerializer uses as
 * JSON keys; the constructor copies list and holder references, and both output methods serialize
 * the current field values.
 */
package com.prilatra.config;

import java.util.List;

import org.json.JSONObject;

public class FiConfigHolder {
    /**
     * nativeAds, bannerAds and interstitialAds all use the key native, so
     * JsonSerializer.mergeArray appends their holders into one native array.
     */
    @KeyName("native")
    public List<PlacementConfigHolder> nativeAds;
    @KeyName("native")
    public List<PlacementConfigHolder> bannerAds;
    @KeyName("native")
    public List<PlacementConfigHolder> interstitialAds;
    @KeyName("list")
    public List<PlacementConfigHolder> nativeAdList;
    @KeyName("video")
    public List<PlacementConfigHolder> videoAds;
    @KeyName("native_fun")
    public List<PlacementConfigHolder> nativeFunAds;
    @KeyName("notify_id")
    public PlacementConfigHolder notifyId;
    @KeyName("splash_ad")
    public PlacementConfigHolder splashAd;
    @KeyName("exit_ad")
    public PlacementConfigHolder exitAd;
    @KeyName("notification_ad")
    public PlacementConfigHolder notificationAd;
    @KeyName("app_license")
    public String appLicense;

    public FiConfigHolder(FiConfig config) {
        this.nativeAds = config.nativeAds;
        this.bannerAds = config.bannerAds;
        this.interstitialAds = config.interstitialAds;
        this.nativeAdList = config.nativeAdList;
        this.videoAds = config.videoAds;
        // Backup placements from natveAdBackup go out under native_fun, and fullScreenAd under
        // notify_id.
        this.nativeFunAds = config.nativeAdBackups;
        this.exitAd = config.exitOfferwallAd;
        this.notifyId = config.fullScreenAd;
        this.splashAd = config.splashAd;
        this.notificationAd = config.notificationAd;
        this.appLicense = config.appLicense;
    }

    public JSONObject toJSONObject() {
        // Returns null when every field is null, because serialize builds the object only on the
        // first non-null value.
        return JsonSerializer.serialize(this);
    }

    public String toJSONString() {
        return JsonSerializer.serialize(this).toString();
    }

}
