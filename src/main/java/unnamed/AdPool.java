/*
 * Holds a banner pool's ads in a synchronized linked list; poll hands out the head.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** The loaded ads of a BannerAdPool, newest first. */
public final class AdPool {
    public final List<BannerAd> items = Collections.synchronizedList(new LinkedList<BannerAd>());

    public final int size() {
        return items.size();
    }

    public final BannerAd poll() {
        // Locking the list makes the empty check and the removal one step; an empty pool gives
        // null.
        synchronized (items) {
            return items.isEmpty() ? null : items.remove(0);
        }
    }
}
