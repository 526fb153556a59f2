/*
 * Stand-in for the Unity Ads SDK (com.unity3d.ads.mediation), not the real SDK.
 */
package com.unity3d.ads.mediation;

/** Unity Ads' extended listener type; nothing in the project calls through it. */
public interface IUnityAdsExtendedListener {
}
