/*
 * Keeps AppLovin interstitial wrappers in a synchronized list and hands them out from its head.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** The loaded ads of a AdPreloader, newest first. */
public final class AppLovinAdPool {
    public final List<AppLovinInterstitialNative> ads = Collections.synchronizedList(new LinkedList<AppLovinInterstitialNative>());

    public final int size() {
        return ads.size();
    }

    public final AppLovinInterstitialNative poll() {
        // Locking the list keeps the empty check and the removal together, so two callers cannot
        // both take the last ad; an empty pool gives null.
        synchronized (ads) {
            return ads.isEmpty() ? null : ads.remove(0);
        }
    }
}
