package unnamed;

import android.content.Context;

import com.prilatra.list.ListArrivalListener;

/**
 * Cache entry for list-type results. The ready flag is only declared here, and registerListener
 * does nothing.
 */
public abstract class ListLoader<T> extends AdCacheEntry<T> {
    public boolean ready;
    /** Set when a load has answered, so the list manager does not start another one. */
    public boolean done;

    public ListLoader(Context pContext, int pPlacement, long pTimeout) {
        super(pContext, pPlacement, pTimeout);
    }

    public final void registerListener(ListArrivalListener listener) {
    }
}
