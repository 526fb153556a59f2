/*
 * Holds loading state for one placement: the configured source ids, a failure counter and the list
 * of loaded ads. The constructor publishes the list in a static per-placement map, so the static
 * lookups see the same list. Creating another group for the same placement replaces that map
 * entry.
 */
package unnamed;

import android.content.Context;

import com.prilatra.FiNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MulisAdGroup {

    public static Map<Integer, List<FiNative>> adsByPlacement = new HashMap<>();
    public Context context;
    public int placementId;
    public List<FiNative> loadedAds = null;

    public List<String> adSources;


    public int failedCount = 0;

    public MulisAdGroup(Context context, int placementId) {
        this.context = context;
        loadedAds = new ArrayList<>();
        this.placementId = placementId;

        // A null source list becomes an empty one. With zero sources, the first error already
        // meets the failure threshold.
        adSources = AdConfigManager.getInstance(context).getMulisIds(placementId);
        if (adSources == null) {
            adSources = new ArrayList<>();
        }
        adsByPlacement.put(placementId, loadedAds);
    }

    public static List<FiNative> getAdsFor(int placeId) {
        return adsByPlacement.get(placeId);
    }

    public static void clearAdsFor(int placeId) {
        if (adsByPlacement.get(placeId) != null)
            adsByPlacement.get(placeId).clear();
    }

    public boolean hasLoadedAds() {
        // Reads the static map, not loadedAds, so it reflects whichever group last registered this
        // placement.
        return adsByPlacement.get(placementId) != null && adsByPlacement.get(placementId).size() > 0;
    }

    public AdEventListener adListener;

}
