/*
 * Groups one ad request: the ids still pending, the native-ad cache map shared with the caller,
 * and the AdProvider callback. The constructor and setIdList both copy the given ids into
 * pendingIds under the list's lock and then set pendingCount to their size.
 */
package unnamed;

import com.prilatra.entity.strategy.Native;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

//一次广告请求广告组中广告缓存
public class AdBatch {
    public AdProvider loadCallback;
    /**
     * Stored by reference, so entries put here are visible to the caller's map.
     */
    public ConcurrentHashMap<String, AdCacheEntry<Native>> nativeAds;
    public List<String> pendingIds = Collections.synchronizedList(new ArrayList<>());
    public AtomicInteger pendingCount = new AtomicInteger(0);

    public AdBatch(List<String> pendingIds, ConcurrentHashMap<String, AdCacheEntry<Native>> nativeAds, AdProvider loadCallback) {
        Collections.synchronizedSet(new HashSet<>());
        // Copies into this object's own synchronized list, so later changes to the caller's list
        // do not affect it.
        synchronized (this.pendingIds) {
            this.pendingIds.clear();
            this.pendingIds.addAll(pendingIds);
        }

        this.nativeAds = nativeAds;
        this.loadCallback = loadCallback;
        pendingCount.set(pendingIds.size());
    }

    public void setIdList(List<String> ids) {
        synchronized (this.pendingIds) {
            this.pendingIds.clear();
            this.pendingIds.addAll(ids);
        }
        // Counter is set from the argument's size after the lock is released.
        pendingCount.set(ids.size());
    }
}
