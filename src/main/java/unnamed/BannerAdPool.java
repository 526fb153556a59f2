/*
 * Keeps loaded banner ads for one slot, topping the pool up to poolCapacity in batches. load()
 * works out how many ads are missing under fillLock and posts message 1001 to a main-thread
 * handler. That handler starts one loadBanner per missing ad, rotating through the slot's ad unit
 * ids. Each result comes back through BannerAdListener into loadCallback, which stores successful
 * ads and counts finished loads. When completedLoads reaches pendingFill, the batch resets, so the
 * next load() can start another; pollNativeAd takes ads out and may trigger that refill.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.prilatra.SfError;
import com.prilatra.entity.strategy.Native;
import com.prilatra.stump.FiAudience;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BannerAdPool extends AdCacheEntry {
    public AdPool adPool = null;
    /**
     * Not reset between batches, so successive loads keep cycling through the ad unit ids.
     */
    public int rotationIndex = 0;
    /**
     * Size of the current batch; with capacity 3 and 1 ad pooled it is 2, and 0 means no batch is
     * running.
     */
    public int pendingFill = 0;
    public final Lock fillLock = new ReentrantLock();
    /**
     * Counts successes and failures alike; when it equals pendingFill all three batch fields are
     * reset together under fillLock.
     */
    public AtomicInteger completedLoads = new AtomicInteger(0);
    public ResultCallback<BannerAd> loadCallback = new ResultCallback<BannerAd>() {
        @Override
        public void onResult(int code, BannerAd ad) {
            if (ad == null) return;
            AdPool adpool = BannerAdPool.this.adPool;
            // Skips an ad already pooled; new ads go to index 0 under the same lock that clear()
            // uses.
            if (!adpool.items.contains(ad)) {
                synchronized (adpool.items) {
                    adpool.items.add(0, ad);
                }
            }
            failed = false;
            Lock lock = fillLock;
            try {
                lock.lock();
                // 已返回数量等于固定请求数量，说明已处理完请求，这时设为false
                if (completedLoads.incrementAndGet() == pendingFill) {
                    loading = false;
                    pendingFill = 0;
                    completedLoads.set(0);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onMessage(int code, String message) {
            // Failures count toward completion the same way, so a batch with failed loads still
            // ends.
            failed = true;
            Lock lock = fillLock;
            try {
                lock.lock();
                if (completedLoads.incrementAndGet() == pendingFill) {
                    loading = false;
                    pendingFill = 0;
                    completedLoads.set(0);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onComplete() {
        }
    };
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // a load timed out
                case 3:
                    // A timeout only notifies the provider; the batch still waits for the listener
                    // to report that load.
                    if (provider != null) {
                        provider.onTimeout("adxb50", preload);
                    }

                    break;
                // fill the pool up to its capacity
                case 1001:
                    // The handler runs on the main looper, so the PublisherAdViews in loadBanner
                    // are created on the main thread.
                    loading = true;
                    for (int i = 0; i < pendingFill; i++) {
                        String adUnitID;
                        AdConfigManager config = AdConfigManager.getInstance(BannerAdPool.this.context);
                        List<String> channelArray = config.adxb50Ids.get(BannerAdPool.this.slotId);
                        // With no ad unit ids for the slot, the whole batch is abandoned and its
                        // counters cleared so a later load() can try again.
                        if (channelArray == null || channelArray.size() == 0) {
                            BannerAdPool.this.pendingFill = 0;
                            loading = false;
                            failed = true;
                            BannerAdPool.this.completedLoads.set(0);
                            if (BannerAdPool.this.provider != null) {
                                provider.onFailed("adxb50", preload);
                            }

                            return;
                        }
                        // Example: ids [A, B] with rotationIndex 5 gives index 1, so B is used and
                        // the counter becomes 6.
                        int idx = rotationIndex++ % channelArray.size();
                        adUnitID = channelArray.get(idx);

                        loadBanner(adUnitID);
                    }
                    break;
            }
        }
    };
    public int poolCapacity;
    public long lastLoadTime;

    public BannerAdPool(Context context, int slotId, long timeout, int capacity) {
        super(context, slotId, timeout);
        this.poolCapacity = capacity;
        adPool = new AdPool();
    }

    @Override
    public final void load() {
        // A capacity of 0 disables loading entirely, and so does an active batch or no network.
        if (poolCapacity == 0) return;
        if (loading || !AdUtils.isNetworkAvailable(context)) return;
        Lock lock = fillLock;
        try {
            lock.lock();
            // A non-zero pendingFill or completedLoads means a batch is still counted, so no new
            // one starts.
            if (this.pendingFill != 0) return;
            if (this.completedLoads.intValue() != 0) return;
            // A full or overfull pool gives need ≤ 0 and nothing is posted.
            int need = poolCapacity - adPool.size();
            if (need > 0) {
                pendingFill = need;
                Message msg = messageHandler.obtainMessage();
                msg.what = 1001;
                messageHandler.sendMessage(msg);
            }
        } finally {
            lock.unlock();
        }
    }

    private void loadBanner(String adUnitID) {
        loadCallback.onComplete();
        if (!AdUtils.isNetworkAvailable(context)) {
            // With no network the load is counted as a failure right away, so the batch total
            // still balances.
            loadCallback.onMessage(1000, SfError.NETWORK_ZC_ERROR.getErrorMessage());
            return;
        }
        PublisherAdView view = new PublisherAdView(context);
        // A fixed test unit id replaces the configured one when FiAudience's test flag is set.
        view.setAdUnitId(FiAudience.getIsAdmobTestUnitId() ? "/6499/example/banner" : adUnitID);
        view.setAdSizes(AdSize.BANNER);
        view.setAdListener(new BannerAdListener(this, view));
        Message msg = messageHandler.obtainMessage();
        msg.what = 3;
        // The timeout message is queued before the request starts; BannerAdListener removes it
        // when the load finishes.
        messageHandler.sendMessageDelayed(msg, timeout);
        TaskExecutor.post(new BannerLoadTask(this, view));
        // Set after posting the task; the listener measures each load's duration from this value.
        lastLoadTime = SystemClock.elapsedRealtime();
        loadCallback.onComplete();
    }

    @Override
    public final void setPriority(int size) {
        // Only changes the target size; the pool grows or refills on the next load().
        poolCapacity = size;
    }

    @Override
    public final Object pop() {
        return pollNativeAd();
    }

    @Override
    public final int size() {
        return adPool.size();
    }

    @Override
    public final void clear() {
        AdPool pool = this.adPool;
        synchronized (pool.items) {
            pool.items.clear();
        }
    }

    public final Native pollNativeAd() {
        BannerAd ad;
        do {
            ad = adPool.poll();
        } while (ad != null && !ad.isAvailable());

        BehaviorReporter.reportAdxB50Group(context, ad == null ? "FAIL" : "OK", slotId);
        // When PrefsStore's refresh flag is set, taking an ad also starts a refill.
        if (PrefsStore.getInstance(this.context).isRefresh()) load();
        return ad;
    }
}
