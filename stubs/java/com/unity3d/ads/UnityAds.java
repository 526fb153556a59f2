/*
 * Stand-in for the Unity Ads SDK (com.unity3d.ads), not the real SDK.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

import standin.AdScreen;

/** Unity Ads' static entry point: initialize with a game id, then every non-empty placement is ready. */
public final class UnityAds {
    private static final String TAG = "UnityAds";
    private static final int COLOR = 0xFF263238;

    /** How a shown ad ended. */
    public enum FinishState {
        /**
         * Unity Ads also has ERROR and SKIPPED; this stub only finishes COMPLETED.
         */
        COMPLETED
    }

    /** The kinds of Unity Ads errors. */
    public enum UnityAdsError {
        INITIALIZE_FAILED, SHOW_ERROR
    }

    private static volatile boolean initialized;
    private static IUnityAdsListener listener;
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    /** Placements the app has asked about; the stand-in has no placement list of its own to announce. */
    private static final Set<String> knownPlacements = new LinkedHashSet<>();

    private UnityAds() {
    }

    /**
     * With a non-empty game id the SDK is initialised and onUnityAdsReady is sent for every placement already
     * asked about through isReady or show; with an empty one, onUnityAdsError(INITIALIZE_FAILED).
     */
    public static void initialize(Activity hostActivity, final String gameId, IUnityAdsListener adsListener,
            boolean testMode) {
        // testMode is ignored here, while Unity Ads serves test ads when it is true.
        if (hostActivity != null) {
            activity = new WeakReference<>(hostActivity);
        }
        listener = adsListener;
        AdScreen.post(() -> {
            IUnityAdsListener current = listener;
            if (TextUtils.isEmpty(gameId)) {
                Log.w(TAG, "initialize failed: empty game id");
                if (current != null) {
                    current.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "Unity Ads: game id is empty");
                }
                return;
            }
            initialized = true;
            if (current != null) {
                for (String placementId : placements()) {
                    current.onUnityAdsReady(placementId);
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }
        synchronized (knownPlacements) {
            knownPlacements.add(placementId);
        }
        return initialized;
    }

    /**
     * Start, a full-screen placeholder, then finish COMPLETED and ready again for the placement; if the
     * placement is not ready, onUnityAdsError(SHOW_ERROR).
     */
    public static void show(final Activity hostActivity, final String placementId) {
        AdScreen.post(() -> {
            IUnityAdsListener current = listener;
            if (!isReady(placementId)) {
                if (current != null) {
                    current.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Unity Ads: placement not ready: " + placementId);
                }
                return;
            }
            if (current != null) {
                current.onUnityAdsStart(placementId);
            }
            AdScreen.show(hostActivity != null ? hostActivity : activity.get(), "Unity Ads video\n" + placementId,
                    COLOR, null, () -> {
                        IUnityAdsListener after = listener;
                        if (after != null) {
                            after.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                            after.onUnityAdsReady(placementId);
                        }
                    });
        });
    }

    private static String[] placements() {
        synchronized (knownPlacements) {
            return knownPlacements.toArray(new String[0]);
        }
    }
}
