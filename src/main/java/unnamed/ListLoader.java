package unnamed;

import android.content.Context;

import com.prilatra.list.ListArrivalListener;

/**
 * Cache entry for list-type results. The ready flag is only declared here, and registerListener
 * does nothing.
 */
public abstract class ListLoader<T> extends AdCacheEntry<T> {
    public boolean ready;

    public ListLoader(Context pContext, int pPlacement, long pTimeout) {
        super(pContext, pPlacement, pTimeout);
    }

    public final void registerListener(ListArrivalListener listener) {
    }
}
