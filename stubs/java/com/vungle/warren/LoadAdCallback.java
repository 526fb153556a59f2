/*
 * Stand-in for the Vungle SDK (com.vungle.warren), not the real SDK.
 */
package com.vungle.warren;

/** Receives the result of {@link Vungle#loadAd}, on the main looper. */
public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, Throwable exception);
}
