package com.prilatra.config;

import java.util.List;
import java.util.Map;

/**
 * Serialized form of a placement; the keyValues entries are written at the top level of the
 * placement object.
 */
public class PlacementConfigHolder {
    @ValueMap
    public Map<String, Object> keyValues;
    @KeyName("pid")
    public String placementId;
    @KeyName("defPri")
    public String defaultPriority;
    /**
     * A primitive int is never null, so ad_type is always written, 0 included.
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

    /**
     * admobNativeId and admobVideoId share the key "amid"; whichever is serialized later
     * overwrites the other.
     */
    @KeyName("amid")
    public String admobNativeId;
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


    public PlacementConfigHolder(PlacementConfig ctx) {
        // The id is turned into a string, so "pid" is always written, including "0" for a
        // placement built without an id.
        this.placementId = String.valueOf(ctx.placementId);
        this.facebookNativeIds = ctx.facebookNativeIds;
        this.facebookInterstitialIds = ctx.facebookInterstitialIds;
        this.facebookVideoId = ctx.facebookVideoId;
        this.admobNativeId = ctx.admobNativeId;
        this.admobBannerIds = ctx.admobBannerIds;
        this.admobInterstitialIds = ctx.admobInterstitialIds;
        this.applovinInterstitialIds = ctx.applovinInterstitialIds;
        this.admobVideoId = ctx.admobVideoId;
        this.unityGameId = ctx.unityGameId;
        this.unityPlacementId = ctx.unityPlacementId;
        this.defaultPriority = ctx.defaultPriority;
        this.defaultFun = ctx.defaultFun;
        this.keyValues = ctx.keyValues;

        this.vungleAppId = ctx.vungleAppId;
        this.vunglePlacementId = ctx.vunglePlacementId;
    }

}
