package unnamed;

import android.content.Context;

import com.prilatra.FiDataCallBack;

/**
 * One network's ad cache for a placement: it loads ads up to a count, reports to its provider and
 * hands them out one by one to NativePullController.
 */
public abstract class AdCacheEntry<T> {
    public Context context;
    public int slotId;
    /** Time in ms a load may take before the provider is told of a time-out. */
    public long timeout;
    /** This source's share of the placement's load time, in ms. */
    public long cost;
    /**
     * Each flag is volatile so a write on one thread is seen on others. Each flag is read and
     * written on its own, without a lock.
     */
    public volatile boolean loading;
    /** Set once a load has been started. */
    public volatile boolean requested;
    public volatile boolean failed;
    public volatile boolean noFill;
    public volatile boolean paused;
    /** True for a fill ahead of demand, false for a load someone waits for; passed back to the provider. */
    public volatile boolean preload;
    public volatile AdProvider provider;
    /** Passed to every ad this entry makes, so their display, click and dismiss events reach the loader. */
    public volatile FiDataCallBack callback;

    public AdCacheEntry(Context context, int slotId, long timeout) {
        this.context = context;
        this.slotId = slotId;
        this.timeout = timeout;
        // cost starts equal to the whole timeout until something sets a smaller share.
        this.cost = timeout;
    }

    public final void bindCallback(FiDataCallBack callback) {
        this.callback = callback;
    }

    /** Starts loading up to the set count, unless a load is running. */
    public abstract void load();

    /** Sets how many ads the entry keeps loaded. */
    public abstract void setPriority(int count);

    public abstract int size();

    public abstract void clear();

    /** Takes the next usable ad, or null. */
    public abstract T pop();
}
