/*
 * Holds a loader's ads in a synchronized linked list; poll hands out the head.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** The loaded ads of a InterstitialAdLoader, newest first. */
public final class AdCache {
    public final List<AdxisNativeAd> ads = Collections.synchronizedList(new LinkedList<AdxisNativeAd>());

    public final int size() {
        return ads.size();
    }

    public final AdxisNativeAd poll() {
        // Locks the list itself so the empty check and the removal act as one step; an empty cache
        // gives null rather than an exception.
        synchronized (ads) {
            return ads.isEmpty() ? null : ads.remove(0);
        }
    }
}
