/*
 * Serializable form of one placement: the constructor takes a PlacementConfig's values, turning
 * the int placement id into a string, and KeyName and ValueMap annotations tell JsonSerializer the
 * JSON key of each field.
 */
package com.prilatra.config;

import java.util.List;
import java.util.Map;

public class PlacementConfigHolder {
    @ValueMap
    public Map<String, Object> keyValues;
    @KeyName("pid")
    public String placementId;
    @KeyName("defPri")
    public String defaultPriority;
    /**
     * Not set by the constructor, so it stays 0 until a FiConfig adding method stamps it; written
     * as an Integer.
     */
    @KeyName("ad_type")
    public int adType;
    @KeyName("defFun")
    public String defaultFun;

    @KeyName("fbids")
    public List<String> facebookNativeIds;
    @KeyName("ambids")
    public List<String> admobBannerIds;
    @KeyName("amisids")
    public List<String> admobInterstitialIds;
    @KeyName("alisids")
    public List<String> applovinInterstitialIds;
    @KeyName("fbisids")
    public List<String> facebookInterstitialIds;

    @KeyName("amid")
    public String admobNativeId;
    /**
     * Shares amid with admobNativeId; both are strings written with put, so when both are set the
     * one serialized second replaces the first.
     */
    @KeyName("amid")
    public String admobVideoId;
    @KeyName("ut_gid")
    public String unityGameId;
    @KeyName("ut_pid")
    public String unityPlacementId;
    @KeyName("fbid")
    public String facebookVideoId;
    @KeyName("vg_app_id")
    public String vungleAppId;
    @KeyName("vungle_pid")
    public String vunglePlacementId;


    public PlacementConfigHolder(PlacementConfig config) {
        // Example: placement 12 becomes pid "12".
        this.placementId = String.valueOf(config.placementId);
        this.facebookNativeIds = config.facebookNativeIds;
        this.facebookInterstitialIds = config.facebookInterstitialIds;
        this.facebookVideoId = config.facebookVideoId;
        this.admobNativeId = config.admobNativeId;
        this.admobBannerIds = config.admobBannerIds;
        this.admobInterstitialIds = config.admobInterstitialIds;
        this.applovinInterstitialIds = config.applovinInterstitialIds;
        this.admobVideoId = config.admobVideoId;
        this.unityGameId = config.unityGameId;
        this.unityPlacementId = config.unityPlacementId;
        this.defaultPriority = config.defaultPriority;
        this.defaultFun = config.defaultFun;
        this.keyValues = config.keyValues;

        this.vungleAppId = config.vungleAppId;
        this.vunglePlacementId = config.vunglePlacementId;
    }

}
