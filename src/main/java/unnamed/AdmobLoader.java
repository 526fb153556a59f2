/*
 * Keeps a queue of loaded interstitial ads for one slot and refills it in rounds. load checks
 * under the lock that no round is open, sets pendingCount to the shortfall between adLimit and the
 * queue size and posts message 1001; the main-thread handler then starts loadAd requests, rotating
 * through the configured and loop ad unit ids. Each AdmobListener answer reaches loadListener,
 * which queues a loaded ad and counts the answer; when the count reaches pendingCount the round
 * closes and loading is cleared. pop polls the queue, dropping invalid items, and may start a new
 * load.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.prilatra.SfError;
import com.prilatra.entity.strategy.Native;
import com.prilatra.stump.FiAudience;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdmobLoader extends AdCacheEntry {
    /**
     * Static switch read by AdmobListener.onAdClosed; when false, close callbacks and close
     * reports are skipped for every loader.
     */
    public static boolean callbacksEnabled = true;
    public static final String TAG = "ub";
    /**
     * elapsedRealtime taken just after the latest loadAd request; listeners measure reported
     * durations from it, so with several requests in one round the time counts from the last one
     * started.
     */
    public long lastLoadTime;
    public AdQueue adQueue = null;
    /**
     * Target queue size; 0 makes load do nothing. The 1001 handler overwrites it with the number
     * of ad unit ids found.
     */
    public int adLimit = 1;
    /**
     * Keeps growing across rounds; taken modulo the id count it picks the next unit id, e.g. with
     * 3 ids successive requests use ids 0, 1, 2, 0.
     */
    public int rotateIndex = 0;
    /**
     * Number of answers expected in the open round; 0 together with a zero counter means no round
     * is open.
     */
    public int pendingCount = 0;
    /**
     * Answers received in the open round; reset to 0 when the round closes.
     */
    public AtomicInteger completedCounter = new AtomicInteger(0);
    /** Guards the round counters across load() and the load answers. */
    public final Lock lock = new ReentrantLock();
    /**
     * Points at this loader and is handed to every AdItem the listener builds.
     */
    public AdmobLoader self;
    public ResultCallback<AdItem> loadListener = new ResultCallback<AdItem>() {
        @Override
        public void onMessage(int errorCode, String message) {
            // The failed flag is set before the lock is taken; only the round counters are
            // guarded.
            failed = true;
            try {
                lock.lock();
                // The answer that brings the counter up to pendingCount closes the round, e.g.
                // with pendingCount 2 the second answer resets both counters and clears loading so
                // the next load can start a round.
                if (completedCounter.incrementAndGet() == pendingCount) {
                    loading = false;
                    pendingCount = 0;
                    completedCounter.set(0);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onResult(int code, AdItem result) {
            // A null result is neither queued nor counted toward the round.
            if (result != null) {
                AdQueue queue = adQueue;
                // The contains check keeps the same item from being queued twice; new items go to
                // the front, so the newest ad is first in the list.
                if (!queue.items.contains(result)) {
                    synchronized (queue.items) {
                        queue.items.add(0, result);
                    }
                }
                AdmobLoader.this.size();
                ((InterstitialAd) result.getRealData()).isLoaded();
                failed = false;
                try {
                    lock.lock();
                    if (completedCounter.incrementAndGet() == pendingCount) {
                        loading = false;
                        pendingCount = 0;
                        completedCounter.set(0);
                    }
                } finally {
                    lock.unlock();
                }
            }
        }
    };
    /**
     * Runs on the main looper, so round starts (1001) and request timeouts (3) are handled on the
     * main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Timeout message posted by loadAd; it only informs the provider and does not
                // count as an answer for the round.
                case 3:
                    if (provider != null) {
                        provider.onTimeout("admobis", preload);
                        return;
                    }
                    return;
                case 1001:
                    // loading stays true until the round closes through the counters or through
                    // the no-id branch.
                    loading = true;
                    requested = true;
                    // The loop bound is recomputed on every pass from the id count and queue size,
                    // so the number of requests follows the ids rather than the value load set;
                    // e.g. load sets pendingCount 1, then with 2 ids and an empty queue it becomes
                    // 2 and two requests are made.
                    for (int i = 0; i < pendingCount; i++) {
                        // The configured ids are fetched on each pass and copied, so appending
                        // loop ids never changes the list the config manager returned.
                        List<String> adUnitIds = AdConfigManager.getInstance(context).getAmisIds(slotId);
                        List<String> unitIds = new ArrayList<>();
                        if (adUnitIds == null) {
                            adUnitIds = new ArrayList<>();
                        }
                        unitIds.addAll(adUnitIds);
                        // Loop ids from the admobis config are appended after the configured ones.
                        addLoopAdUnitIds(AdmobLoader.this, unitIds);
                        // The limit follows the number of known ad unit ids
                        adLimit = unitIds.size();
                        pendingCount = adLimit - adQueue.size();
                        if (unitIds.size() != 0) {
                            String adUnitId = unitIds.get(rotateIndex++ % unitIds.size());
                            loadAd(AdmobLoader.this, adUnitId);
                        } else {
                            // With no ids, the round is closed at once so that a later load
                            // is not blocked by loading or by the counters.
                            pendingCount = 0;
                            loading = false;
                            failed = true;
                            completedCounter.set(0);
                            // The provider hears of the empty round; the handler returns here
                            // whether or not a provider is set.
                            if (provider != null) {
                                provider.onFailed("admobis", preload);
                                return;
                            }
                            break;
                        }
                    }
                    return;
                default:
                    return;
            }
        }
    };

    public AdmobLoader(Context context, int slotId, long timeout) {
        this(context, slotId, timeout, (byte) 0);
    }

    public AdmobLoader(Context context, int slotId, long timeout, byte marker) {
        super(context, slotId, timeout);
        this.adQueue = new AdQueue();
        // self is set once here and then shared with every AdItem built for this loader.
        this.self = this;
    }

    @Override
    public final void load() {
        // A limit of 0 disables loading entirely.
        if (this.adLimit == 0) {
            return;
        }
        // No round starts while one is loading or while the device is offline; such calls are
        // dropped, not deferred.
        if (!this.loading && AdUtils.isNetworkAvailable(this.context)) {
            try {
                lock.lock();
                // The check and the setting of pendingCount happen under the lock, so a concurrent
                // answer cannot close a round while a new one is being opened.
                if (this.pendingCount == 0 && this.completedCounter.intValue() == 0) {
                    // Shortfall between the target and the queue, e.g. adLimit 3 with 1 queued ad
                    // gives pendingCount 2; a full or overfull queue starts nothing.
                    int cacheNumber = this.adLimit - this.adQueue.size();
                    if (cacheNumber > 0) {
                        this.pendingCount = cacheNumber;
                        Message msg = this.handler.obtainMessage();
                        msg.what = 1001;
                        this.handler.sendMessage(msg);
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public final void setPriority(int limit) {
        this.adLimit = limit;
    }

    @Override
    public final int size() {
        return this.adQueue.size();
    }

    @Override
    public final void clear() {
        AdQueue queue = this.adQueue;
        // Locks on the same list object that onResult locks on when inserting.
        synchronized (queue.items) {
            queue.items.clear();
        }
    }

    @Override
    public final Object pop() {
        return pollNativeAd();
    }

    /**
     * Polls until a valid item or an empty queue; invalid items polled on the way are dropped from
     * the queue.
     */
    public final Native pollNativeAd() {
        AdItem item;
        do {
            item = this.adQueue.poll();
            if (item == null) {
                break;
            }
        } while (!item.isValid());
        // The group report says OK when an item is returned and FAIL when the queue ran out.
        BehaviorReporter.reportAmIsGroup(this.context, item == null ? "FAIL" : "OK", this.slotId);
        // With refresh enabled every pop triggers load, which refills only if the queue is below
        // adLimit and no round is open.
        if (PrefsStore.getInstance(this.context).isRefresh()) {
            load();
        }
        return item;
    }

    // Adds the ad unit ids configured for this placement in the loop config
    public static void addLoopAdUnitIds(AdmobLoader loader, List list) {
        PrefsStore prefs = PrefsStore.getInstance(loader.context);
        // With the loop switch off nothing is added.
        boolean loop = prefs.getBooleanValue("admobis_loop_switch", false);
        if (loop) {
            try {
                // The expected config is an object whose "amis_lp" array holds entries with "pid"
                // and "amisids"; only the JSONObject constructor can throw here, since the opt
                // methods return null or empty values, so malformed config adds nothing.
                JSONArray cfgList = new JSONObject(prefs.getStringValue("admobis_config", "{}")).optJSONArray("amis_lp");
                for (int i = 0; cfgList != null && i < cfgList.length(); i++) {
                    JSONObject keyObj = cfgList.optJSONObject(i);
                    if (keyObj != null) {
                        String key = keyObj.optString("pid");
                        // The pid is compared with the slot id as a decimal string, e.g. slot 12
                        // matches pid "12".
                        if (!TextUtils.isEmpty(key) && key.equals("" + loader.slotId)) {
                            JSONArray unitList = keyObj.optJSONArray("amisids");
                            if (unitList != null) {
                                for (int j = 0; j < unitList.length(); j++) {
                                    String unitId = unitList.optString(j);
                                    // Empty strings in amisids are skipped.
                                    if (!TextUtils.isEmpty(unitId)) {
                                        list.add(unitId);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadAd(AdmobLoader loader, String adUnitId) {
        loader.loadListener.onComplete();
        // When offline the request is answered at once with code 1000 through onMessage, so it
        // still counts toward closing the round.
        if (!AdUtils.isNetworkAvailable(loader.context)) {
            loader.loadListener.onMessage(1000, SfError.NETWORK_ZC_ERROR.getErrorMessage());
            return;
        }
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // The current activity is used when one is tracked, otherwise the loader's context.
        InterstitialAd interstitialAd = activity == null ? new InterstitialAd(loader.context) : new InterstitialAd(activity);
        // In test mode the fixed test unit id is used in place of the configured id.
        interstitialAd.setAdUnitId(FiAudience.getIsAdmobTestUnitId().booleanValue() ? "ca-app-pub-3940256099942544/1033173712" : adUnitId);
        interstitialAd.setAdListener(new AdmobListener(loader, interstitialAd));
        // Timeout message of this load, removed once it has loaded or failed
        Message message = loader.handler.obtainMessage();
        message.what = 3;
        message.obj = interstitialAd;
        // The timeout fires after loader.timeout ms; its obj is this interstitial, so the
        // listener's removeMessages cancels only this request's timeout.
        loader.handler.sendMessageDelayed(message, loader.timeout);
        AdRequest.Builder builder = new AdRequest.Builder();
        // A test device is added only when a non-empty id is set.
        if (!TextUtils.isEmpty(FiAudience.getAdmobTestDeviceId())) {
            builder.addTestDevice(FiAudience.getAdmobTestDeviceId());
        }
        interstitialAd.loadAd(builder.build());
        loader.lastLoadTime = SystemClock.elapsedRealtime();
        loader.loadListener.onComplete();
    }
}
