/*
 * Keeps a pool of Unity interstitial ads for one slot, refilled in batches on a shared worker
 * thread. load() computes how many ads are missing, stores that as pendingRequests and posts
 * message 1029. The worker then picks one placement per request in round-robin order and calls
 * initAds, which records the placement and posts timeout message 3. When Unity reports a requested
 * placement ready, the listener builds an ad and passes it to adCallback. adCallback adds it to
 * the pool and counts the answer, and the batch closes once the answers reach pendingRequests. A
 * timeout or a Unity error resets the counters at once, which lets the next load() start a new
 * batch.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.prilatra.SfError;
import com.prilatra.entity.strategy.Native;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UnityIsAdLoader extends AdCacheEntry {
    /**
     * Shared by all instances; the static block starts it before any instance field is
     * initialized, so workerHandler always gets a running looper.
     */
    public static HandlerThread workerThread;
    public UnityAdPool pool = null;
    /** Guards the batch counters across load() and the answers. */
    public final Lock lock = new ReentrantLock();
    /**
     * Target pool size; 0 makes load() do nothing.
     */
    public int maxAds = 1;
    /**
     * Keeps increasing across batches, so placement choice continues round-robin from the last
     * batch.
     */
    public int rotationIndex = 0;
    /**
     * Requests in the running batch; it is 0 when no batch is running.
     */
    public int pendingRequests = 0;
    /**
     * Answers received in the running batch, either ads or failures.
     */
    public AtomicInteger answeredCount = new AtomicInteger(0);
    public UnityListener unityListener = new UnityListener();
    public Activity activity;
    public String gameId;
    public String currentPlacement;
    /** The placements of the running batch that have not become ready yet, one entry per request. */
    public final List<String> requestedPlacements = Collections.synchronizedList(new ArrayList<String>());
    public ResultCallback<UnityInterstitialAd> adCallback = new ResultCallback<UnityInterstitialAd>() {
        @Override
        public final void onResult(int code, UnityInterstitialAd ad) {
            if(ad != null) {
                // The contains check runs outside the pool lock; the insert at index 0 runs under
                // it.
                if(!UnityIsAdLoader.this.pool.ads.contains(ad)) {
                    synchronized (UnityIsAdLoader.this.pool.ads) {
                        UnityIsAdLoader.this.pool.ads.add(0, ad);
                    }
                }

                UnityIsAdLoader.this.failed = false;
                try {
                    lock.lock();
                    // Closes the batch on its last answer: with pendingRequests 2, the first
                    // answer brings the count to 1, and the second brings it to 2 and resets both
                    // counters.
                    if(UnityIsAdLoader.this.answeredCount.incrementAndGet() == UnityIsAdLoader.this.pendingRequests) {
                        UnityIsAdLoader.this.loading = false;
                        UnityIsAdLoader.this.pendingRequests = 0;
                        UnityIsAdLoader.this.answeredCount.set(0);
                    }
                } finally {
                    lock.unlock();
                }

            }
        }

        @Override
        public final void onMessage(int code, String message) {
            // A failed request still counts as an answer, so the batch can close without an ad.
            UnityIsAdLoader.this.failed = true;
            try {
                lock.lock();
                if(UnityIsAdLoader.this.answeredCount.incrementAndGet() == UnityIsAdLoader.this.pendingRequests) {
                    UnityIsAdLoader.this.loading = false;
                    UnityIsAdLoader.this.pendingRequests = 0;
                    UnityIsAdLoader.this.answeredCount.set(0);
                }
            } finally {
                lock.unlock();
            }

        }

        @Override
        public final void onComplete() {
        }
    };
    public long loadStartTime;
    public static final String TAG;
    public Handler workerHandler = new Handler(workerThread.getLooper()) {
        @Override
        public final void handleMessage(Message message) {
            // 3: the load timed out, 1029: request the missing ads
            switch(message.what) {
                case 3:
                    // A time-out closes the batch, so a load that never answers does not block load().
                    UnityIsAdLoader.this.loading = false;
                    UnityIsAdLoader.this.pendingRequests = 0;
                    UnityIsAdLoader.this.answeredCount.set(0);
                    UnityIsAdLoader.this.requestedPlacements.clear();
                    if (UnityIsAdLoader.this.provider != null) {
                        UnityIsAdLoader.this.provider.onTimeout("unityis", UnityIsAdLoader.this.preload);
                    }
                    break;
                case 1029:
                    // The batch marks itself as loading here, on the worker thread, not in load().
                    UnityIsAdLoader.this.loading = true;
                    UnityIsAdLoader.this.requested = true;

                    for (int i = 0; i < UnityIsAdLoader.this.pendingRequests; ++i) {
                        // Re-reads the slot's placement list on each request, so an empty or
                        // missing list fails the whole batch at once.
                        List ids = AdConfigManager.getInstance(UnityIsAdLoader.this.context).unityIsIds.get(UnityIsAdLoader.this.slotId);
                        if (ids == null || ids.size() == 0) {
                            UnityIsAdLoader.this.pendingRequests = 0;
                            UnityIsAdLoader.this.loading = false;
                            UnityIsAdLoader.this.failed = true;
                            UnityIsAdLoader.this.answeredCount.set(0);
                            if (UnityIsAdLoader.this.provider != null) {
                                UnityIsAdLoader.this.provider.onFailed("unityis", UnityIsAdLoader.this.preload);
                            }

                            return;
                        }

                        // Round-robin: with ids [a, b], rotationIndex 0 and three requests, the
                        // placements are a, b, a, and rotationIndex ends at 3.
                        String id = (String) ids.get(UnityIsAdLoader.this.rotationIndex++ % ids.size());
                        UnityIsAdLoader.initAds(UnityIsAdLoader.this, id);
                    }
            }

        }
    };

    public final class UnityListener implements IUnityAdsListener {
        /**
         * The last ad made ready; start and finish events are forwarded to this ad, so with
         * several ads only the newest one gets them.
         */
        public UnityInterstitialAd currentAd;

        public UnityListener() {
            this.currentAd = null;
        }

        @Override
        public final void onUnityAdsStart(String placementId) {
            AdEvents.reportShowState(UnityIsAdLoader.this.context, UnityIsAdLoader.this.slotId, "662");
            if (this.currentAd != null && this.currentAd.callback != null) {
                this.currentAd.callback.onDisplayed();
            }

        }

        @Override
        public final void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // The dismissal is forwarded before the close event is reported for that ad's
            // placement.
            if (this.currentAd != null && this.currentAd.callback != null) {
                this.currentAd.callback.onDismissed();
            }

            if (this.currentAd != null) {
                AdEvents.reportClzUnis(this.currentAd.context, this.currentAd.placement);
            }

        }

        @Override
        public final void onUnityAdsReady(String placementId) {
            // Each placement requested in the running batch counts once; readiness of any other
            // placement is ignored.
            if (UnityIsAdLoader.this.requestedPlacements.remove(placementId)) {
                // The ad is bound to whichever activity ActivityTracker currently holds as
                // resumed.
                this.currentAd = new UnityInterstitialAd(ActivityTracker.resumedActivity, UnityIsAdLoader.this.slotId, placementId);
                this.currentAd.setMobulaAdListener(UnityIsAdLoader.this.callback);
                UnityIsAdLoader.this.adCallback.onResult(200, this.currentAd);
                BehaviorReporter.reportUnity(UnityIsAdLoader.this.context, UnityIsAdLoader.this.slotId, SystemClock.elapsedRealtime() - UnityIsAdLoader.this.loadStartTime);
                // Once every request of the batch is ready, removes the timeout message 3 so
                // onTimeout is not reported for this batch.
                if (UnityIsAdLoader.this.requestedPlacements.isEmpty()) {
                    UnityIsAdLoader.this.workerHandler.removeMessages(3);
                }
                if (UnityIsAdLoader.this.provider != null) {
                    UnityIsAdLoader.this.provider.onLoaded("unityis", UnityIsAdLoader.this.preload);
                }
            }
        }

        @Override
        public final void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            // An error ends the batch, so load() can start another one.
            UnityIsAdLoader.this.workerHandler.removeMessages(3);
            UnityIsAdLoader.this.failed = true;
            UnityIsAdLoader.this.loading = false;
            UnityIsAdLoader.this.pendingRequests = 0;
            UnityIsAdLoader.this.answeredCount.set(0);
            UnityIsAdLoader.this.requestedPlacements.clear();
            if (UnityIsAdLoader.this.provider != null) {
                UnityIsAdLoader.this.provider.onFailed("unityis", UnityIsAdLoader.this.preload);
            }
        }

    }

    public UnityIsAdLoader(Activity activity, int slotId, long timeout) {
        // The activity also serves as the context; only this constructor sets activity and gameId,
        // which initAds passes to UnityAds.initialize.
        this((Context) activity, slotId, timeout);
        this.activity = activity;
        this.gameId = PrefsStore.getInstance(this.context).getGid();
    }

    public UnityIsAdLoader(Context context, int slotId, long timeout) {
        super(context, slotId, timeout);
        // The Context-only form leaves activity and gameId null.
        this.pool = new UnityAdPool();
    }

    /**
     * Called once per request in a batch, always on the worker thread.
     */
    public static void initAds(UnityIsAdLoader loader, String placementId) {
        loader.currentPlacement = placementId;
        if(!AdUtils.isNetworkAvailable(loader.context)) {
            // With no network, the request is answered as a failure with code 1000 and never waits
            // for Unity.
            loader.adCallback.onMessage(1000, SfError.NETWORK_ZC_ERROR.getErrorMessage());
        } else {
            loader.requestedPlacements.add(placementId);
            UnityAds.initialize(loader.activity, loader.gameId, loader.unityListener, false);
            Message message = loader.workerHandler.obtainMessage();
            // Each request posts its own timeout message; removeMessages(3) later cancels all of
            // them together.
            message.what = 3;
            // The timeout is removed only when every requested placement has become ready.
            loader.workerHandler.sendMessageDelayed(message, loader.timeout);
            loader.loadStartTime = SystemClock.elapsedRealtime();
            loader.adCallback.onComplete();
        }
    }

    @Override
    public final void load() {
        if(this.maxAds != 0) {
            if(this.loading || !AdUtils.isNetworkAvailable(this.context)) {
                return;
            }

            try {
                lock.lock();
                // A non-zero counter means a batch is still open, so no second batch starts.
                if(this.pendingRequests != 0 || this.answeredCount.intValue() != 0) {
                    return;
                }

                // For example, maxAds 3 and a pool of 1 request 2 ads, while a full pool requests
                // none.
                int missing = this.maxAds - this.pool.size();
                if(missing > 0) {
                    this.pendingRequests = missing;
                    Message message = this.workerHandler.obtainMessage();
                    message.what = 1029;
                    this.workerHandler.sendMessage(message);
                }
            } finally {
                lock.unlock();
            }

        }
    }

    @Override
    public final void setPriority(int count) {
        // Changes only the target size; a running batch keeps its request count.
        this.maxAds = count;
    }

    @Override
    public final int size() {
        return this.pool.size();
    }

    @Override
    public final void clear() {
        UnityAdPool pool = this.pool;
        // Empties the pool under its lock but leaves the batch counters and requestedPlacements as
        // they are.
        synchronized (pool.ads) {
            pool.ads.clear();
        }
    }

    @Override
    public final Object pop() {
        return this.pollAd();
    }

    public final Native pollAd() {
        UnityInterstitialAd ad;
        do {
            // Invalid ads are polled and dropped until a valid one is found or the pool is empty.
            ad = this.pool.poll();
        } while(ad != null && !ad.isValid());

        // Reports OK when an ad is returned and FAIL when the pool ran out.
        BehaviorReporter.reportUnityisGroup(this.context, ad != null?"OK":"FAIL", this.slotId);
        boolean refresh = PrefsStore.getInstance(this.context).isRefresh();
        if(refresh) {
            // Refills after each take when the refresh preference is set; load() still returns
            // early if a batch is open or the pool is full.
            this.load();
        }

        return ad;
    }

    static {
        workerThread = new HandlerThread("unitis");
        TAG = "mf";
        workerThread.start();
    }
}
