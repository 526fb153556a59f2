/*
 * Loads native ads for one slot from several ad sources, each with its own cache entry, tries them
 * in a priority order, and delivers one result or error to the registered callback on the main
 * thread. The constructor builds the order, the cache, the tracker and the batch queue, then
 * starts a worker thread. load() either serves an ad stocked by an earlier fill() right away or
 * posts LOAD_TASK. On the worker thread, handleMessage polls the sources every 25 ms until one
 * delivers, all report no fill, or timeout passes. adCache, adOrder and priorityOrder are shared
 * across threads and guarded by lock.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.prilatra.FiDataCallBack;
import com.prilatra.IFiController;
import com.prilatra.SfError;
import com.prilatra.entity.strategy.Native;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 原生广告加载器
 */
public class NativePullController implements Handler.Callback, IFiController {

    public Context context;


    /**
     * Keyed by ad source name; each entry holds queued Native ads plus the cost, noFill, paused
     * and loading state read by the load loop.
     */
    public ConcurrentHashMap<String, AdCacheEntry<Native>> adCache = new ConcurrentHashMap<>();

    /**
     * Working copy of priorityOrder; the same list object is handed to tracker and queue, and
     * handleMessage removes no-fill sources from it during a pass.
     */
    public List<String> adOrder = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Configured source order; it is replaced by the constructor's load plan or by setPriority,
     * and reloadOrder copies it back into adOrder.
     */
    public String[] priorityOrder;
    public RequestTracker tracker;

    public int slotId;
    /**
     * Total wait budget in milliseconds for one load pass, compared against
     * SystemClock.elapsedRealtime differences.
     */
    public long timeout;
    /**
     * Read once into a local before each use, so a concurrent reset to null cannot hit between the
     * check and the call.
     */
    public volatile FiDataCallBack callback;

    public HandlerThread workerThread;
    public Handler handler;

    private static final int LOAD_TASK = 100;

    /**
     * Set when load() posts a task and cleared when handleMessage finishes; fill() does nothing
     * while it is set.
     */
    public boolean filling;
    /**
     * Guards load() against starting a second pass; cleared whenever a result or error is
     * delivered, or on destroy().
     */
    public volatile boolean loading;

    public final Object lock = new Object();

    public int limit;

    /**
     * Set by fill() and consumed by the next load(), which then tries to hand out a stocked ad
     * before starting a pass.
     */
    public volatile boolean fillRequested;

    public AdBatch queue;

    /**
     * Stops the handleMessage loop between sources; the next load() clears it again.
     */
    public volatile boolean destroyed;


    public NativePullController(Context context, int slotId, int limit) {
        this.context = context;
        this.slotId = slotId;
        this.limit = limit;
        // The default priority string for the slot can be overridden by the stored array, and if
        // buildLoadPlan returns null, priorityOrder keeps that array and timeout keeps its default
        // of 0.
        synchronized (lock) {
            AdConfigManager adConfigManager = AdConfigManager.getInstance(context);
            String prList = adConfigManager.defaultPriorities.get(slotId, "facebook#download");
            String[] priority = PrefsStore.getInstance(context).getPriorityArray(
                    slotId, prList);
            priorityOrder = priority;
            AdSourceHelper.LoadPlan results = AdSourceHelper.buildLoadPlan(context, slotId, limit, priority, adCache);
            if (results != null) {
                priorityOrder = results.networks;
                timeout = results.delay;
            }
        }
        // adOrder must be filled before tracker and queue are built, because both keep this same
        // list; loadListener is already set because field initializers run before the constructor
        // body.
        resetOrder();
        tracker = new RequestTracker(adOrder);
        queue = new AdBatch(adOrder, adCache, loadListener);
        bindListeners();
        // The second argument is an android.os.Process thread priority; 10 is background priority.
        workerThread = new HandlerThread("sfRequest", 10);
        workerThread.start();
        handler = new Handler(workerThread.getLooper(), this);
    }


    /**
     * Receives per-source outcomes; preload results from fill() are ignored except for the saved
     * fill state. A non-preload load or timeout starts the next candidate only the first time that
     * source is tracked.
     */
    public AdProvider loadListener = new AdProvider() {
        @Override
        public final void onLoaded(String adSource, boolean preload) {
            if (!preload) {
                if (!tracker.isTracked(adSource)) {
                    tracker.track(adSource);
                    loadNextCandidate(adOrder, adCache.keySet(), adSource);
                }
            }
        }

        @Override
        public final void onFailed(String adSource, boolean preload) {
            // On failure the source is untracked, so a later load pass may retry it.
            PrefsStore.getInstance(context).saveFillState(slotId, 2);
            if (!preload) {
                tracker.untrack(adSource);
            }
        }

        @Override
        public final void onTimeout(String adSource, boolean preload) {
            PrefsStore.getInstance(context).saveFillState(slotId, 2);
            if (!preload) {
                if (!tracker.isTracked(adSource)) {
                    tracker.track(adSource);
                    loadNextCandidate(adOrder, adCache.keySet(), adSource);
                }
            }
        }
    };


    /**
     * Forwards events to callback on the UI thread; onError and onLoaded call directly when
     * already on the main thread, while the other events are always posted.
     */
    public FiDataCallBack eventListener = new FiDataCallBack() {
        @Override
        public final void onDisplayed() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    FiDataCallBack listener = callback;
                    if (listener != null)
                        listener.onDisplayed();
                }
            });
        }

        @Override
        public final void onError(final SfError error) {
                if (ThreadUtils.isMainThread()) {
                    FiDataCallBack listener = callback;
                    if (listener != null)
                        listener.onError(error);
                } else {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            FiDataCallBack listener = callback;
                            if (listener != null)
                                listener.onError(error);
                        }
                    });
                }
        }

        @Override
        public final void onLoaded(final Native ad) {
            if (ThreadUtils.isMainThread()) {
                FiDataCallBack listener = callback;
                if (listener != null) {
                    listener.onLoaded(ad);
                }

            } else {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        FiDataCallBack listener = callback;
                        if (listener != null) {
                            listener.onLoaded(ad);
                        } else {
                            // If the listener was cleared before the posted task ran, the ad is
                            // destroyed here instead of being left undelivered.
                            ad.destroy();
                        }
                    }
                });
            }
        }

        @Override
        public final void onDismissed() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    FiDataCallBack listener = callback;
                    if (listener != null)
                        listener.onDismissed();
                }
            });
        }

        @Override
        public final void onClick() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    FiDataCallBack listener = callback;
                    if (listener != null)
                        listener.onClick();
                }
            });
        }
    };


    /**
     * Picks the next source after currSource and starts a non-preload load for it. Example: with
     * order [a,b,c] and currSource a, a is skipped because comparePriority is true for equal
     * names. b ranks after a, so b is loaded if the tracker conditions on b hold. The method
     * returns after the first match, even when that name has no cache entry.
     */
    public void loadNextCandidate(final List<String> adOrder, Set<String> available,
                                  String currSource) {
        if (adOrder == null || available == null) {
            return;
        }
        if (currSource == null) {
            return;
        }
        List<String> newOrder = new ArrayList<String>();
        List<String> priorityNames = new ArrayList<String>();
        // Copying the synchronized list gives a snapshot, so concurrent changes to adOrder cannot
        // disturb the loop below.
        priorityNames.addAll(adOrder);
        // newOrder keeps adOrder's order but holds only names that are in available.
        for (String name : priorityNames) {
            if (available.contains(name)) {
                newOrder.add(name);
            }
        }
        for (String name : newOrder) {
            // 第一个满足条件的广告源开始加载
            if (tracker.allTrackedBefore(name) && !comparePriority(newOrder, name, currSource)
                    && !tracker.itemsAfter(name).contains(currSource)) {
                AdCacheEntry<Native> item = adCache.get(name);
                if (item != null) {
                    tracker.untrack(name);
                    item.preload = false;
                    item.provider = loadListener;
                    item.load();
                }
                return;
            }
        }
    }

    /**
     * Returns true when itemName sits at or before sourceName, using 1-based positions. Example:
     * in [a,b,c], item b with source a gives 2 <= 1, which is false. A null name gives true and an
     * unlisted source gives false. An unlisted item counts as position size, so it is true only
     * when the source is last.
     */
    public static boolean comparePriority(List<String> namePriority, String itemName, String sourceName) {
        if (sourceName == null || itemName == null) {
            return true;
        }
        if (!namePriority.contains(sourceName)) {
            return false;
        }

        int itemPos = 0;
        int sourcePos = 0;
        if (itemName.equals(sourceName)) {
            return true;
        }
        for (String name : namePriority) {
            itemPos++;
            if (itemName.equals(name)) {
                break;
            }
        }
        for (String name : namePriority) {
            sourcePos++;
            if (sourceName.equals(name)) {
                break;
            }
        }
        return itemPos <= sourcePos;
    }

    /**
     * Reads entry sizes without taking lock, so the total is only a hint for the fast-path checks
     * below.
     */
    public final int countCachedAds() {
        int count = 0;
        for (AdCacheEntry<Native> adCacheEntry : adCache.values()) {
            count += adCacheEntry.size();
        }
        return count;
    }

    /**
     * The unlocked total lets an empty cache return null without waiting for lock, which
     * handleMessage can hold for a whole pass.
     */
    public final Native takeCachedAd(String adSource) {
        Native nativeAd = null;
        int cacheSize = countCachedAds();
        if (cacheSize > 0) {
            synchronized (lock) {
                final AdCacheEntry<Native> item = adCache.get(adSource);
                if (item != null) {
                    if (item.size() > 0)
                        nativeAd = item.pop();
                }
            }
        }
        return (nativeAd);
    }

    /**
     * Pops from the first source in priorityOrder that has stock, or returns null.
     */
    public final Native takeAnyCachedAd() {
        Native nativeAd = null;
        int cacheSize = countCachedAds();
        if (cacheSize > 0) {
            synchronized (lock) {

                for (String name : priorityOrder) {
                    AdCacheEntry<Native> item = adCache.get(name);
                    if (item != null && item.size() > 0) {
                        nativeAd = item.pop();
                        break;
                    }
                }
            }
        }
        return (nativeAd);
    }

    /**
     * Gives each source after failedSource the cost of its predecessor, so later sources inherit
     * earlier delay windows. Example: [a,b,c,d] with costs 1,2,3,4 and b failed gives d=3 and c=2,
     * leaving 1,2,2,3. Walking from the end reads each predecessor before it is overwritten. An
     * empty list or a last-place failure returns at once. An unlisted source (index -1) shifts
     * every entry, because the i-1 >= 0 guard skips only index 0.
     */
    public final void rebalanceCost(String failedSource) {
        synchronized (lock) {
            int start = adOrder.indexOf(failedSource);
            if (start == adOrder.size() - 1)
                return;
            for (int i = adOrder.size() - 1; i > start; i--) {
                if (i - 1 >= 0) {
                    String source = adOrder.get(i);
                    String displaceSource = adOrder.get(i - 1);
                    if (TextUtils.isEmpty(source) || TextUtils.isEmpty(displaceSource)) {
                        continue;
                    }
                    if (adCache != null) {
                        if (adCache.size() > 0 && adCache.get(displaceSource) != null && adCache.get(source) != null) {
                            adCache.get(source).cost = adCache.get(displaceSource).cost;
                        }
                    }
                }
            }

        }
    }

    /**
     * Sums the costs of the sources ahead of adSource in adOrder; handleMessage holds back a
     * stocked source until this much time has passed. Example: with a=100 and b=200,
     * sumCostBefore(c) is 300. A source missing from adCache adds nothing but triggers
     * rebalanceCost, and an unlisted adSource sums to 0.
     */
    public final long sumCostBefore(String adSource) {
        long sum = 0;
        synchronized (lock) {
            int pos = adOrder.indexOf(adSource);
            for (int i = 0; i < pos; i++) {
                String key = adOrder.get(i);
                AdCacheEntry item = adCache.get(key);
                if (item != null) {
                    sum = sum + item.cost;
                } else {
                    rebalanceCost(adSource);
                }
            }
            return sum;
        }
    }

    /**
     * Only names in priorityOrder are bound, so an entry kept in adCache under another name gets
     * no eventListener.
     */
    public final void bindListeners() {
        synchronized (lock) {
            for (String name : priorityOrder) {
                if (adCache.containsKey(name) && adCache.get(name) != null) {
                    adCache.get(name).bindCallback(eventListener);
                }
            }
        }
    }


    @Override
    public void clearCache() {
        synchronized (lock) {
            // Entries present in adCache but not in priorityOrder are left untouched.
            for (String name : priorityOrder) {
                AdCacheEntry<Native> item = adCache.get(name);
                if (item != null)
                    item.clear();
            }
        }
    }

    public final void resetOrder() {
        synchronized (lock) {
            reloadOrder();
        }
    }


    /**
     * Only raises flags; the worker loop sees destroyed at its next source check, and the thread
     * itself keeps running.
     */
    @Override
    public void destroy() {
        destroyed = true;
        loading = false;
    }

    /**
     * Not synchronized itself; resetOrder and setPriority call it while holding lock.
     */
    public final void reloadOrder() {
        adOrder.clear();
        adOrder.addAll(Arrays.asList(priorityOrder));
    }

    /**
     * Clears noFill and paused so that sources that failed in an earlier pass are tried again.
     */
    public final void resetEntryFlags() {
        synchronized (lock) {
            for (String name : priorityOrder) {
                final AdCacheEntry item = adCache.get(name);
                if (item != null) {
                    item.noFill = false;
                    item.paused = false;
                }
            }
        }
    }

    /**
     * Preloads the batch queue's sources without delivering anything, and reports one of several
     * fill codes. A missing network gives 909, every pending source already stocked gives 904, at
     * least one preload started gives 908, an empty pending list gives 903, and a null list or map
     * gives 903_.
     */
    @Override
    public void fill() {
        if (!AdUtils.isNetworkAvailable(context)) {
            AdEvents.reportFill(context, slotId, "909");
        } else if (filling) {
            // 填充中
        } else {
            fillRequested = true;
            resetOrder();
            resetEntryFlags();
            synchronized (lock) {
                boolean allStocked = false;
                if (queue.pendingIds != null && queue.nativeAds != null) {
                    if (queue.pendingIds.size() != 0) {
                        allStocked = true;
                        boolean loadStarted = false;
                        for (String adSource : queue.pendingIds) {
                            AdCacheEntry<Native> cache = queue.nativeAds.get(adSource);
                            if (cache == null) {
                                // The scan stops at the first pending id without an entry, and 904
                                // is then not reported, though 908 still is if an earlier preload
                                // started.
                                allStocked = false;// pendingIds包含的广告在cache不存在
                                break;
                            }
                            if (cache.size() <= 0) {
                                cache.preload = true;
                                cache.provider = queue.loadCallback;
                                cache.load();
                                loadStarted = true;
                                allStocked = false;
                            }
                        }
                        if (allStocked) {
                            AdEvents.reportFill(context, slotId, "904");
                            //数据充足
                        }
                        if (loadStarted) {
                            AdEvents.reportFill(context, slotId, "908");
                        }
                    } else {
                        AdEvents.reportFill(context, slotId, "903");
                    }

                } else {
                    AdEvents.reportFill(context, slotId, "903_");
                }
            }

        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == LOAD_TASK) {
            // Drops any further LOAD_TASK messages queued while this one waited, so repeated posts
            // run as one pass.
            handler.removeMessages(LOAD_TASK);
            boolean success = false;
            final long start = SystemClock.elapsedRealtime();
            // This is adOrder itself, not a copy, so i.remove() below shrinks the shared order
            // that sumCostBefore, tracker and queue see.
            List<String> nextLoad = adOrder;
            while (!success && !destroyed) {
                // lock is held for the whole pass, including the 25 ms sleeps, so the locked cache
                // methods block until the pass ends.
                synchronized (lock) {
                    Set<String> loadedAdName = AdSourceHelper.newNameSet();
                    for (Iterator<String> i = nextLoad.iterator(); i.hasNext(); ) {
                        String adSource = i.next();
                        if (destroyed) {
                            break;
                        }
                        SystemClock.sleep(25L);
                        long wait = SystemClock.elapsedRealtime() - start;
                        if (wait > timeout) {
                            eventListener.onError(SfError.TIME_OUT_ZC_ERROR);
                            loading = false;
                            success = true;
                            break;
                        }
                        if (adSource != null && adCache.containsKey(adSource) &&
                                adCache.get(adSource) != null) {
                            AdCacheEntry<Native> entry = adCache.get(adSource);
                            if (entry.noFill) {
                                // A no-fill source is dropped and later sources inherit its cost
                                // window; only when it is the last one left does the pass end with
                                // NO_FILL.
                                if (nextLoad.size() > 1) {
                                    rebalanceCost(adSource);
                                    i.remove();
                                } else {
                                    loading = false;
                                    eventListener.onError(SfError.NO_FILL);
                                    success = true;
                                    break;
                                }
                            } else {
                                if (entry.size() <= 0) {
                                    // An empty source is started only when it is not already
                                    // loading, not paused and the network is up, so each pass can
                                    // restart sources whose earlier load ended.
                                    if (!entry.loading && !entry.paused && AdUtils.isNetworkAvailable(context)) {
                                        if (!loadedAdName.contains(adSource) || tracker.canRetry(adSource)) {
                                            tracker.untrack(adSource);
                                            entry.provider = loadListener;
                                            entry.preload = false;
                                            entry.load();
                                        }
                                    }
                                } else {
                                    // A stocked source delivers only after its predecessors'
                                    // combined cost has elapsed. Example: with a=300 ms and
                                    // timeout 2000, a stocked b is held at wait 200 and delivered
                                    // on the first check after 300, giving a its window first.
                                    if (wait > sumCostBefore(adSource) && wait < timeout) {
                                        if (callback != null) {
                                            Native ad = entry.pop();
                                            if (ad == null) {
                                                // A null pop skips to the next source in the same
                                                // pass instead of ending the load.
                                                continue;
                                            }
                                            eventListener.onLoaded(ad);
                                        }
                                        // With no callback set, the ad stays cached but the pass
                                        // still ends as a success.
                                        loading = false;
                                        success = true;
                                        break;
                                    }
                                }
                            }
                        }

                    }
                }
            }
            // Cleared after every pass, whichever way it ended, so fill() works again.
            filling = false;
        }
        // Returning false lets the Handler's own handleMessage run too, which does nothing for a
        // plain Handler.
        return false;
    }


    @Override
    public void load() {
        if (loading) {
            // 广告加载中
            return;
        } else {
            loading = true;
            if (!AdUtils.isNetworkAvailable(context)) {
                eventListener.onError(SfError.NETWORK_ZC_ERROR);
                loading = false;
                return;
            }
            // Clearing destroyed lets a controller that was destroyed load again.
            destroyed = false;
        }
        boolean servedFromCache = false;
        // After a fill(), the first stocked source in priority order is served at once and no
        // worker pass starts.
        if (fillRequested) {
            fillRequested = false;
            for (String name : priorityOrder) {
                AdCacheEntry<Native> item = adCache.get(name);
                if (item != null && item.size() > 0) {
                    Native nativeAd = item.pop();
                    if (nativeAd != null) {
                        eventListener.onLoaded(nativeAd);
                        loading = false;
                        servedFromCache = true;
                        break;
                    }
                }
            }
        }
        if (servedFromCache) {
            // 已从填充缓存中返回广告
            return;
        }
        // A fresh pass starts from the full order with flags and tracking cleared, then runs on
        // the worker thread.
        resetOrder();
        resetEntryFlags();
        tracker.clear();
        filling = true;
        handler.sendEmptyMessage(LOAD_TASK);
    }

    @Override
    public void setPriority(String[] keys) {
        // Keeps only keys known to AdSourceHelper.networkNames, in the given order, and drops
        // cache entries not wanted. It adjusts timeout by removing the cost of each dropped entry
        // and adding the plan delay of each new source. Example: timeout 3000, entries a, b, c at
        // 1000 each, keys [b,d] with d's plan delay 800: a and c are removed (1000), b nets zero,
        // and d adds 800, giving 1800.
        synchronized (lock) {
            Context context = this.context;
            int limit = this.limit;
            int category = slotId;
            ConcurrentHashMap<String, AdCacheEntry<Native>> cache = this.adCache;
            long timeout = this.timeout;
            AdSourceHelper.LoadPlan result = null;
            if (context != null) {
                if (keys != null && keys.length != 0) {
                    if (cache != null) {
                        String[] nameArray = null;
                        if (keys != null && keys.length != 0) {
                            List<String> keyList = new ArrayList<>();
                            List<String> sdkKeySets = Arrays.asList(AdSourceHelper.networkNames);
                            for (int i = 0; i < keys.length; i++) {
                                if (sdkKeySets.contains(keys[i])) {
                                    keyList.add(keys[i]);
                                }
                            }
                            nameArray = new String[keyList.size()];
                            for (int i = 0; i < keyList.size(); i++) {
                                nameArray[i] = keyList.get(i);
                            }
                        }
                        long cost = 0L;
                        AdCacheEntry removedEntry;
                        if (nameArray != null) {
                            Iterator<String> names = cache.keySet().iterator();
                            List<String> wanted = Arrays.asList(nameArray);
                            while (names.hasNext()) {
                                String name = names.next();
                                if (!wanted.contains(name)) {
                                    removedEntry = cache.get(name);
                                    if (removedEntry != null) {
                                        timeout -= removedEntry.cost;
                                        names.remove();
                                    }
                                }
                            }
                            for (int i = 0; i < nameArray.length; i++) {
                                AdCacheEntry entry = cache.get(nameArray[i]);
                                if (entry != null) {
                                    int priority = AdSourceHelper.getPriority(nameArray, limit, nameArray[i]);
                                    // For an existing entry this subtraction and the later timeout
                                    // += cost cancel out, leaving timeout unchanged.
                                    timeout -= entry.cost;
                                    entry.setPriority(priority);
                                    cost = entry.cost;
                                } else {
                                    AdSourceHelper.LoadPlan plan = AdSourceHelper.buildLoadPlan(context, category, AdSourceHelper.getPriority(nameArray, limit, nameArray[i]), new String[]{nameArray[i]}, cache);
                                    if (plan == null) {
                                        // A source whose plan cannot be built adds nothing to
                                        // timeout.
                                        continue;
                                    }
                                    cost = plan.delay;
                                }
                                timeout += cost;
                            }
                            result = new AdSourceHelper.LoadPlan(nameArray, timeout);
                        }
                    }
                }
            }
            if (result == null)
                return;
            priorityOrder = result.networks;
            this.timeout = result.delay;
            // The new order is copied into adOrder, handed to tracker and queue, and new entries
            // are bound to eventListener.
            reloadOrder();
            tracker.setIdList(adOrder);
            queue.setIdList(adOrder);
            bindListeners();
        }
    }
}
