/*
 * Builds the list of video ad networks for one placement from VideoSdkGlobals, keeping only the
 * ones VideoLoaderFactory supports. It then hands that list and the listener to the shared
 * VideoCacheManager. The constructor runs this once, and refreshNetworks can run again to rebuild
 * it.
 */
package com.prilatra.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdNetworkInitializer {
    public static final String TAG = "ag";
    public final Context context;
    public final int placementId;
    public final AdEventListener callback;
    /**
     * Refilled on each refresh; holds the single entry "admobv" when nothing configured is
     * supported.
     */
    public final List<String> networks = Collections.synchronizedList(new ArrayList<>());
    public boolean usingDefault = false;

    public AdNetworkInitializer(Context context, int placementId, AdEventListener callback) {
        this.context = context;
        this.placementId = placementId;
        this.callback = callback;
        this.refreshNetworks();
    }

    public final void refreshNetworks() {
        List<String> sidList = VideoSdkGlobals.getSidList(this.placementId);
        this.networks.clear();
        List<String> supported = VideoLoaderFactory.filterSupported(sidList);
        this.networks.addAll(supported);

        VideoCacheManager.getInstance().init(this.context);
        boolean hasNetworks = this.networks.size() > 0;
        // True only when the fallback entry is used.
        usingDefault = !hasNetworks;
        if (!hasNetworks) {
            // Fall back to AdMob when no configured network is supported
            networks.add("admobv");
        }

        // Preloading, listener and config updates all use the final list, including any fallback.
        VideoCacheManager.getInstance().preloadChannels(placementId, networks);
        VideoCacheManager.getInstance().setListener(placementId, callback);
        VideoCacheManager.getInstance().updateConfigs(placementId, networks);
    }
}
