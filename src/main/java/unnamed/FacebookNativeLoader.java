/*
 * Loads a batch of Facebook native ads for one slot and holds them until the caller takes them.
 * load() returns early when offline or already loading; otherwise it builds a new
 * NativeAdsManager, empties the list, posts timeout message 3 and starts the request. The listener
 * wraps each returned ad in FbNativeAd and adds it to the synchronized nativeAds list. It then
 * sets loading and ready, cancels the timeout, notifies the provider and reports the elapsed time.
 * pop hands out a copy, so the same ads stay in the list until the next load clears them.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.prilatra.entity.strategy.Native;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class FacebookNativeLoader extends ListLoader {
    public NativeAdsManager adsManager;
    public long loadStartTime;
    public int loadedCount;
    /**
     * Synchronized list, and also locked explicitly wherever it is iterated or filled in bulk,
     * because the listener writes to it while callers read from it.
     */
    public List<Native> nativeAds = Collections.synchronizedList(new ArrayList());
    public NativeAdsManager.Listener adsListener = new NativeAdsManager.Listener() {
        public FbNativeAd lastAd = null;

        @Override
        public final void onAdsLoaded() {
            // Takes exactly as many ads as the manager reports as unique, calling nextNativeAd
            // once per ad.
            int uniqueNativeAdCount = adsManager.getUniqueNativeAdCount();
            // Collected in a set first, so the shared list is locked only once for the whole
            // batch.
            HashSet<Native> wrappedAds = new HashSet<>(uniqueNativeAdCount);
            for (int i = 0; i < uniqueNativeAdCount; ++i) {
                NativeAd nativeAd = adsManager.nextNativeAd();
                lastAd = new FbNativeAd(nativeAd, context, placementId, slotId);
                wrappedAds.add(lastAd);
            }
            // Held for the whole batch, so copyAds and size see either none or all of
            // these ads.
            synchronized (nativeAds) {
                for (Native ad : wrappedAds) {
                    if (ad == null) {
                        continue;
                    }
                    nativeAds.add(ad);
                    // Counts each stored ad; load() also raises this counter once per request, so
                    // it is not a pure ad count.
                    ++loadedCount;
                }
            }
            loading = false;
            // ready is true only when at least one ad is held; an empty successful answer leaves
            // ready false.
            ready = nativeAds.size() == 0 ? false : true;
            // Cancels the pending timeout so onTimeout is not reported for a load that finished.
            timeoutHandler.removeMessages(3);
            if (provider != null) {
                provider.onLoaded("facebook", preload);
            }
            // Reports code 200 for success, with milliseconds since load() started.
            BehaviorReporter.reportFbEvent(context, 200, SystemClock.elapsedRealtime() - loadStartTime, slotId);
        }

        @Override
        public final void onAdError(AdError adError) {
            loading = false;
            ready = false;
            failed = true;
            if (provider != null) {
                provider.onFailed("facebook", preload);
            }
            // Reports the AdError's own code in place of 200, with the same elapsed-time measure.
            BehaviorReporter.reportFbEvent(context, adError.getErrorCode(), SystemClock.elapsedRealtime() - loadStartTime, slotId);
        }
    };
    public Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            // message 3 is posted when a load starts and fires if it has not finished in time
            if (msg.what == 3) {
                if (provider != null) {
                    provider.onTimeout("facebook", preload);
                }
            }
        }
    };
    public int maxCount;
    public String placementId;

    public FacebookNativeLoader(Context context, int slotId, long timeout, int maxCount) {
        super(context, slotId, timeout);
        callback = null;
        // Keeps maxCount in 1..10: for example 0, -3 and 15 become 10, while 5 stays 5.
        this.maxCount = maxCount > 10 || maxCount <= 0 ? 10 : maxCount;
        // Resolves the Facebook placement for this slot once; every later load uses it.
        placementId = AdConfigManager.getInstance(this.context).getFbIdString(slotId);
    }

    @Override
    public final synchronized void load() {
        if (!AdUtils.isNetworkAvailable(context)) {
            return;
        }
        // Under the method lock, a second call during a running request returns without starting
        // another.
        if (loading) {
            return;
        }
        loading = true;
        // A fresh manager per load, so the listener is attached again each time.
        adsManager = new NativeAdsManager(context, placementId, maxCount);
        adsManager.setListener(adsListener);
        ++loadedCount;
        failed = false;
        loadStartTime = SystemClock.elapsedRealtime();
        // Old ads are dropped before the new request, so pop returns an empty list until
        // onAdsLoaded runs.
        clear();
        Message message = timeoutHandler.obtainMessage();
        message.what = 3;
        // Fires after timeout milliseconds unless onAdsLoaded removes it first; for example 5000
        // gives five seconds.
        this.timeoutHandler.sendMessageDelayed(message, timeout);
        adsManager.loadAds();
    }

    /**
     * Ignores the count; the batch size is fixed by maxCount from the constructor.
     */
    @Override
    public final void setPriority(int count) {
    }

    @Override
    public final int size() {
        // Counts only non-null entries; an empty list gives 0.
        synchronized (nativeAds) {
            if (nativeAds != null && nativeAds.size() > 0) {
                int count = 0;
                for (Native ad : nativeAds) {
                    if (ad == null) {
                        continue;
                    }
                    count++;
                }
                return count;
            }
        }
        return 0;
    }

    @Override
    public final void clear() {
        synchronized (nativeAds) {
            nativeAds.clear();
        }
    }

    @Override
    public final Object pop() {
        // Returns a copy and removes nothing, so repeated calls return the same ads until load()
        // clears them.
        return copyAds();
    }

    public final List<Native> copyAds() {
        ArrayList arrayList = new ArrayList();
        // The snapshot is taken under the list's lock, so the caller can iterate it while the
        // listener adds ads.
        synchronized (nativeAds) {
            arrayList.addAll(nativeAds);
            return arrayList;
        }
    }
}
