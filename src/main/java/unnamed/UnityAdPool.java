package unnamed;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** The loaded ads of a UnityIsAdLoader, newest first. */
public final class UnityAdPool {
    public final List<CachedAd2> ads = Collections.synchronizedList(new LinkedList<CachedAd2>());

    public final int size() {
        return ads.size();
    }

    public final CachedAd2 poll() {
        synchronized (ads) {
            return ads.isEmpty() ? null : ads.remove(0);
        }
    }
}
