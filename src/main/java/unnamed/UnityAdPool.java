/*
 * Holds loaded Unity ads in a synchronized list and hands them out from the head.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** The loaded ads of a UnityIsAdLoader, newest first. */
public final class UnityAdPool {
    public final List<UnityInterstitialAd> ads = Collections.synchronizedList(new LinkedList<UnityInterstitialAd>());

    public final int size() {
        return ads.size();
    }

    public final UnityInterstitialAd poll() {
        // The lock makes the check and the remove one step, so the last ad is never taken twice.
        synchronized (ads) {
            return ads.isEmpty() ? null : ads.remove(0);
        }
    }
}
