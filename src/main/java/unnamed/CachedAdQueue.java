/*
 * A first-in, first-out queue of CachedAd entries on a synchronized LinkedList. countAlive prunes
 * invalid entries while counting, and poll removes the oldest entry.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class CachedAdQueue {
    public final List<CachedAd> queue = Collections.synchronizedList(new LinkedList<>());

    // Drops entries that are no longer valid and returns how many remain
    public final int countAlive() {
        // The lock is held across the whole iteration, because only single calls on a synchronized
        // list are atomic. For example, [valid, invalid, valid] returns 2 and leaves two entries.
        synchronized (queue) {
            int count = 0;
            Iterator<CachedAd> it = queue.iterator();
            while (it.hasNext()) {
                CachedAd cached = it.next();
                if (cached.isValid()) {
                    count++;
                } else {
                    it.remove();
                }
            }
            return count;
        }
    }

    /**
     * Returns the oldest entry, or null when the queue is empty, without checking whether it is
     * still valid.
     */
    public final CachedAd poll() {
        synchronized (queue) {
            if (queue.isEmpty()) {
                return null;
            }
            return queue.remove(0);
        }
    }
}
