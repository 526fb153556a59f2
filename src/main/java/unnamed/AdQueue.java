/*
 * Holds an AdMob loader's ads in a synchronized linked list; poll hands out the head.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** The loaded ads of a AdmobLoader, newest first. */
public final class AdQueue {
    public final List<AdItem> items = Collections.synchronizedList(new LinkedList<AdItem>());

    public final int size() {
        return items.size();
    }

    public final AdItem poll() {
        // Locking the list makes the empty check and the removal one step; an empty queue gives
        // null.
        synchronized (items) {
            return items.isEmpty() ? null : items.remove(0);
        }
    }
}
