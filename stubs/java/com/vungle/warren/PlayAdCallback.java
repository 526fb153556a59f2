/*
 * Stand-in for the Vungle SDK (com.vungle.warren), not the real SDK.
 */
package com.vungle.warren;

/** Receives the progress of {@link Vungle#playAd}, on the main looper. */
public interface PlayAdCallback {
    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean isCTAClicked);

    void onError(String placementId, Throwable exception);
}
