/*
 * Stand-in for the Vungle SDK (com.vungle.warren), not the real SDK.
 */
package com.vungle.warren;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import standin.AdScreen;

/** Vungle's static entry point: loads one ad per placement and plays it once. */
public final class Vungle {
    private static final int COLOR = 0xFFEF6C00;
    private static final Set<String> loaded = new HashSet<>();

    private Vungle() {
    }

    public static synchronized boolean canPlayAd(String placementId) {
        return placementId != null && loaded.contains(placementId);
    }

    /** Loaded for a non-empty placement id, otherwise onError. */
    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        // No init check here; Vungle fails loads made before init.
        AdScreen.post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                if (callback != null) {
                    callback.onError(placementId, new IllegalArgumentException("Vungle: placement id is empty"));
                }
                return;
            }
            synchronized (Vungle.class) {
                loaded.add(placementId);
            }
            if (callback != null) {
                callback.onAdLoad(placementId);
            }
        });
    }

    /**
     * Plays the loaded ad: onAdStart, then on close onAdEnd(completed, whether it was tapped). The config is
     * ignored. Nothing here names an Activity, so the placeholder is not drawn and just times the close.
     */
    public static void playAd(final String placementId, Object config, final PlayAdCallback callback) {
        AdScreen.post(() -> {
            boolean ready;
            synchronized (Vungle.class) {
                ready = canPlayAd(placementId);
                loaded.remove(placementId);
            }
            if (!ready) {
                if (callback != null) {
                    callback.onError(placementId, new IllegalStateException("Vungle: no ad loaded for " + placementId));
                }
                return;
            }
            if (callback != null) {
                callback.onAdStart(placementId);
            }
            final boolean[] clicked = {false};
            AdScreen.show(null, "Vungle video\n" + placementId, COLOR, () -> clicked[0] = true, () -> {
                if (callback != null) {
                    // Always true here; Vungle reports whether the ad played to the end.
                    callback.onAdEnd(placementId, true, clicked[0]);
                }
            });
        });
    }
}
