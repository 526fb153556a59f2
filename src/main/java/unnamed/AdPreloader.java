/*
 * Keeps a pool of AppLovin interstitial ads for one slot filled up to adLimit and hands them out
 * one at a time. load() works out how many ads are missing and posts MSG_PRE_AD to a main-looper
 * handler. That handler sends one loadAd request per missing ad, cycling through the slot's zone
 * ids. Each answer arrives through ZoneAdListener or DefaultAdListener into onAdReceived or
 * onLoadFailed, which feed loadCallback. loadCallback counts the answers under the lock and clears
 * the loading state once the whole batch has answered; takeNative() drops stale ads and may start
 * a refill.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.prilatra.SfError;
import com.prilatra.entity.strategy.Native;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AdPreloader extends AdCacheEntry {

    /**
     * Replaced by every loadAd call; onAdReceived treats a null service as a failed request.
     */
    public AppLovinAdService adService;
    /**
     * elapsedRealtime of the most recent request in the batch; the reported durations for every
     * answer are measured from it.
     */
    public long lastRequestTime;
    /**
     * Running position into the slot's zone id list, taken modulo the list size, so requests keep
     * cycling through the ids across batches.
     */
    public int nextIndex;
    public AppLovinAdPool pool = null;
    /**
     * Number of requests in the open batch; zero means no batch is open. load() sets it and the
     * last answer resets it.
     */
    public int pendingCount = 0;
    /**
     * Counts the answers received for the open batch, successful or not; the batch closes when
     * this reaches pendingCount.
     */
    public AtomicInteger inFlight = new AtomicInteger(0);
    /** Guards the batch counters across load() and the load answers. */
    public final Lock lock = new ReentrantLock();
    /**
     * Target pool size; 0 makes load() do nothing.
     */
    public int adLimit;

    public AdPreloader(Context context, int slotId, long timeout) {
        super(context, slotId, timeout);
        nextIndex = 0;
        // One ad is kept until setPriority changes the target.
        adLimit = 1;
        pool = new AppLovinAdPool();
    }

    public ResultCallback<AppLovinInterstitialNative> loadCallback = new ResultCallback<AppLovinInterstitialNative>() {

        @Override
        public void onComplete() {
        }

        @Override
        public void onResult(int code, AppLovinInterstitialNative result) {
            // A null result returns before the batch count is bumped.
            if (result == null) {
                return;
            }

            // no dupes allowed
            if (!pool.ads.contains(result)) {
                // Writes to pool.ads hold the list's own monitor, the same one clear() uses.
                synchronized (pool.ads) {
                    pool.ads.add(0, result); // insert at head
                }
            }
            // failed reflects only the most recent answer.
            failed = false;
            try {
                lock.lock();
                // Example: with pendingCount 3, the first two answers raise inFlight to 1 and 2
                // and return. The third raises it to 3, which clears loading and resets both
                // counters so load() can open a new batch.
                if (inFlight.incrementAndGet() == pendingCount) {
                    loading = false;
                    pendingCount = 0;
                    inFlight.set(0);
                } else {
                    return;
                }

            } finally {
                lock.unlock();
            }

        }

        @Override
        public void onMessage(int code, String message) {
            // A failure counts toward the batch just like a success, so a batch ends after
            // pendingCount answers of either kind.
            failed = true;
            try {
                lock.lock();
                if (inFlight.incrementAndGet() == pendingCount) {
                    loading = false;
                    pendingCount = 0;
                    inFlight.set(0);
                } else {
                    return;
                }

            } finally {
                lock.unlock();
            }

        }
    };

    @Override
    public final void load() {
        if (adLimit == 0) {
            return;
        }
        // loading is set only when the handler runs MSG_PRE_AD. Between the post and that moment,
        // a second load() is held back only by the counter check below.
        if (loading || !AdUtils.isNetworkAvailable(context)) {
            return;
        }

        try {
            lock.lock();
            // No new batch opens while the previous one still has answers outstanding.
            if (pendingCount != 0 || inFlight.intValue() != 0) {
                return;
            }
            // Example: adLimit 3 with 1 ad pooled gives need 2, so two requests go out. A full or
            // overfull pool sends nothing.
            int need = adLimit - pool.size();
            if (need > 0) {
                pendingCount = need;
                // The requests themselves are issued from the main looper, not from the thread
                // that called load().
                Message msg = timeoutHandler.obtainMessage();
                msg.what = MSG_PRE_AD;
                timeoutHandler.sendMessage(msg);
            }

        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void setPriority(int limit) {
        // Changes only the target; it takes effect on the next load().
        adLimit = limit;
    }

    @Override
    public final int size() {
        return pool.size();
    }

    @Override
    public final void clear() {
        synchronized (pool.ads) {
            pool.ads.clear();
        }
    }

    @Override
    public final Object pop() {
        return takeNative();
    }

    /**
     * Takes the next fresh ad out of the pool; stale ones are discarded.
     */
    public final Native takeNative() {
        AppLovinInterstitialNative ad;
        do {
            // Discards polled ads until a fresh one or null turns up. Example: a stale ad followed
            // by a fresh one drops the first and returns the second.
            ad = pool.poll();
        } while (ad != null && !ad.isFresh());

        // "FAIL" is reported when the pool ran dry.
        BehaviorReporter.reportAlisGroup(context, ad == null ? "FAIL" : "OK", slotId);
        // A load after a take happens only when the stored refresh flag is on.
        if (PrefsStore.getInstance(context).isRefresh()) {
            load();
        }
        // May be null when no fresh ad was left.
        return ad;
    }

    // --- internals ------------------------------------------------------------
    private static final int MSG_PRE_AD = 1001;
    private static final int MSG_TIME_OUT = 3;
    /**
     * Runs on the main looper. MSG_TIME_OUT reports a timeout for a request, and MSG_PRE_AD sends
     * the batch that load set up.
     */
    public Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TIME_OUT: {
                if (provider != null) {
                    // The timeout is reported but does not count as an answer for the batch.
                    provider.onTimeout("alis", preload);
                }
            }
            break;
            case MSG_PRE_AD:
                // Both flags are set before any request goes out, so a load() that runs after this
                // point returns early.
                loading = true;
                requested = true;
                for (int i = 0; i < pendingCount; i++) {
                    // The slot's id list is read again on each pass of the loop.
                    List<String> idlist = AdConfigManager.getInstance(context).alIds.get(slotId);
                    String zone = "";
                    if (idlist != null && idlist.size() > 0) {
                        // Example: 3 ids with nextIndex 4 picks index 1 and leaves nextIndex at 5.
                        // A missing or empty list keeps zone as "", which loadAd turns into a
                        // size-based request.
                        zone = idlist.get(nextIndex++ % idlist.size());
                    }
                    loadAd(AdPreloader.this, zone);
                }
                break;
            }
        }

    };

    public static void loadAd(AdPreloader preloader, String zoneId) {
        preloader.loadCallback.onComplete();
        // With no network the request is not sent and no timeout is armed; it counts at once as a
        // failed answer for the batch.
        if (!AdUtils.isNetworkAvailable(preloader.context)) {
            preloader.loadCallback.onMessage(1000, SfError.NETWORK_ZC_ERROR.getErrorMessage());
            return;
        }
        preloader.adService = AppLovinSdk.getInstance(preloader.context).getAdService();

        // The timeout delay is preloader.timeout milliseconds.
        Message msg = preloader.timeoutHandler.obtainMessage();
        msg.what = MSG_TIME_OUT;
        // The timeout message is removed when an ad arrives or the load fails.
        preloader.timeoutHandler.sendMessageDelayed(msg, preloader.timeout);

        // TextUtils.isEmpty treats both null and "" as no zone.
        if (!TextUtils.isEmpty(zoneId)) {
            preloader.adService.loadNextAdForZoneId(zoneId, new ZoneAdListener(preloader));
        } else {
            preloader.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, new DefaultAdListener(preloader));
        }
        preloader.lastRequestTime = SystemClock.elapsedRealtime();
        preloader.loadCallback.onComplete();
    }

    public static void onAdReceived(AdPreloader preloader, AppLovinAd appLovinAd) {
        if (preloader.adService == null) {
            // A null service is reported with code 2001 and passed on as failure 3001.
            BehaviorReporter.reportAlise(preloader.context, preloader.slotId, 2001, SystemClock.elapsedRealtime() - preloader.lastRequestTime);
            preloader.loadCallback.onMessage(3001, SfError.UNKNOW_ZC_ERROR.getErrorMessage());
            return;
        }
        // Each ad is wrapped together with the preloader's listener before it enters the pool.
        AppLovinInterstitialNative ad = new AppLovinInterstitialNative(preloader.context, preloader.slotId, appLovinAd);
        ad.setMobulaAdListener(preloader.callback);
        preloader.loadCallback.onResult(200, ad);
        BehaviorReporter.reportAlise(preloader.context, preloader.slotId, 200, SystemClock.elapsedRealtime() - preloader.lastRequestTime);
        // removeMessages drops every pending MSG_TIME_OUT on this handler, so one answer also
        // cancels the timers of the other requests in the batch.
        preloader.timeoutHandler.removeMessages(MSG_TIME_OUT);
        if (preloader.provider != null) {
            preloader.provider.onLoaded("alis", preloader.preload);
        }
    }

    public static void onLoadFailed(AdPreloader preloader, int errCode) {
        // The error code is reported, and its decimal text also serves as the failure message.
        BehaviorReporter.reportAlise(preloader.context, preloader.slotId, errCode, SystemClock.elapsedRealtime() - preloader.lastRequestTime);
        preloader.loadCallback.onMessage(errCode, String.valueOf(errCode));
        preloader.timeoutHandler.removeMessages(MSG_TIME_OUT);
        if (preloader.provider != null) {
            preloader.provider.onFailed("alis", preloader.preload);
        }
    }
}
