/*
 * Stand-in for the Unity Ads SDK (com.unity3d.ads), not the real SDK.
 */
package com.unity3d.ads;

/** Receives Unity Ads events, on the main looper. */
public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
