/*
 * Keeps a small cache of Google interstitial ads for one slot and refills it in batches. load()
 * reserves a batch size under lock and posts MSG_PRELOAD_ADS to a main-thread Handler. That
 * handler resolves the slot's ad unit ids, recomputes the batch and calls loadAd once per pending
 * ad. Each request's AdxisListener answers through listener, whose onResult and onMessage count
 * answers and end the batch when the count reaches pendingCount. pendingCount, completedCount and
 * the inherited loading flag are the shared state that stops a second batch from starting. pop
 * hands out the first fresh cached ad and may trigger a new load.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.prilatra.FiDataCallBack;
import com.prilatra.SfError;
import com.prilatra.entity.strategy.Native;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAdLoader extends AdCacheEntry{

	private static final int MSG_PRELOAD_ADS = 3;
	private static final int MSG_PRELOAD_TIMEOUT = 2;
	/**
	 * This is static, so it turns dismiss callbacks in AdxisListener on or off for every loader at
	 * once.
	 */
	public static boolean callbacksEnabled = true;

	/**
	 * preload limit
	 */
	public int limit;
	/**
	 * Holds the ready ads. onResult inserts at index 0 and fetchAd polls from it, and adds and
	 * clear both synchronize on cache.ads.
	 */
	public AdCache cache;

	/**
	 * 用来轮询获取广告id(adx_is)
	 */
	public int rotationIndex = 0;

	/**
	 * Number of answers the running batch waits for; 0 means no batch is being counted.
	 */
	public int pendingCount = 0;
	/**
	 * Answers received so far in the batch. It is reset to 0 together with pendingCount once the
	 * two match.
	 */
	public AtomicInteger completedCount;
	/** Guards the batch counters across load() and the load answers. */
	public final Lock lock = new ReentrantLock();
	public Handler handler;
	public long loadStartTime;
	public InterstitialAdLoader self = this;

	public InterstitialAdLoader(Context context, int slotId, long timeout) {
		this(context, slotId, timeout, (byte) 0);
	}

	public InterstitialAdLoader(Context context, int slotId, long timeout, byte marker) {
		super(context, slotId, timeout);
		// The default batch size is one ad, and the preload message later replaces it with the
		// number of ids found.
		this.limit = 1;
		this.cache = new AdCache();
		this.completedCount = new AtomicInteger(0);
		// Runs on the main looper, so timeout reports and batch start-up happen on the UI thread
		// wherever load() is called from.
		this.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public final void handleMessage(Message msg) {
				switch (msg.what) {
                    // loadAd posts this for each request after the loader's timeout delay.
                    // Arriving here means no onAdLoaded removed it first.
                    case MSG_PRELOAD_TIMEOUT: {
                        if (getProvider(InterstitialAdLoader.this) != null) {
                            getProvider(InterstitialAdLoader.this).onTimeout("adxis", isPreload(InterstitialAdLoader.this));
                        }
                        return;
                    }
                    case MSG_PRELOAD_ADS: {
                        // Marks the loader busy, so load() returns early until the batch ends.
                        requested = loading = true;
                        // The bound is read again on each pass, and the body resets pendingCount
                        // to limit minus cache size, so the number of requests follows that
                        // recomputed value.
                        for (int count = 0; count < getPendingCount(InterstitialAdLoader.this); ++count) {
                            final AdConfigManager adConfigManager = AdConfigManager.getInstance(getContext(InterstitialAdLoader.this));
                            final int adPid = getSlotId(InterstitialAdLoader.this);
                            final List<String> adxisids = adConfigManager.adxIsIds.get(adPid);
                                // Having no configured ids ends the batch as a failure: counters
                                // are cleared, loading is turned off, the provider is told, and no
                                // request is sent.
                                if (adxisids == null || adxisids.size() == 0) {
                                    setPendingCount(InterstitialAdLoader.this, 0);
                                    loading = false;
                                    failed = true;
                                    getCompletedCount(InterstitialAdLoader.this).set(0);
                                    if (getProvider(InterstitialAdLoader.this) != null) {
                                        getProvider(InterstitialAdLoader.this).onFailed("adxis", isPreload(InterstitialAdLoader.this));
                                    }
                                    return;
                                }
                            if (adxisids != null && adxisids.size() > 0) {
                                final List<String> list = new ArrayList<String>();
                                list.addAll(adxisids);
                                // Extra ids from prefs go into the copy, so adxisids itself stays
                                // unchanged.
                                fillAdxisIds(InterstitialAdLoader.this, list);
                                // Example: two configured ids plus three from prefs give limit 5,
                                // and with one cached ad pendingCount becomes 4.
                                applyLimit(InterstitialAdLoader.this, list.size());
                                setPendingCount(InterstitialAdLoader.this, getLimit(InterstitialAdLoader.this) - getCache(InterstitialAdLoader.this).size());
                                // The id is picked by rotationIndex modulo the size of adxisids.
                                // With two ids, indexes 0, 1 and 2 pick the first, second and
                                // first.
                                final String adxisid = adxisids.get(nextIndex(InterstitialAdLoader.this) % adxisids.size());
                                loadAd(InterstitialAdLoader.this, adxisid);
                            }
                        }
                        return;
                    }
					default:
						break;
				}
			}
		};
		this.listener = new ResultCallback<AdxisNativeAd>() {
			@Override
			public final void onResult(int code, AdxisNativeAd ad) {
				// A null ad returns before the cache and counters are touched.
				if (ad == null) {
					return;
				}
				final AdCache adCache = getCache(InterstitialAdLoader.this);
				// An ad already in the cache is not added again, and the newest ad goes to the
				// front.
				if (!adCache.ads.contains(ad)) {
					synchronized (adCache.ads) {
						adCache.ads.add(0, ad);
					}
				}
				failed = false;
				try {
					lock.lock();
					// Example: with pendingCount 2, the first answer makes completedCount 1 and
					// the second makes it 2. That ends the batch and lets load() start another.
					if (getCompletedCount(InterstitialAdLoader.this).incrementAndGet() == getPendingCount(InterstitialAdLoader.this)) {
						loading = false;
						setPendingCount(InterstitialAdLoader.this, 0);
						getCompletedCount(InterstitialAdLoader.this).set(0);
					}
				} finally {
					lock.unlock();
				}
			}

			@Override
			public final void onMessage(int code, String message) {
				// Failures count toward the batch the same way successes do, so a batch also ends
				// when every request fails.
				failed = true;
				try {
					lock.lock();
					if (getCompletedCount(InterstitialAdLoader.this).incrementAndGet() == getPendingCount(InterstitialAdLoader.this)) {
						loading = false;
						setPendingCount(InterstitialAdLoader.this, 0);
						getCompletedCount(InterstitialAdLoader.this).set(0);
					}
				} finally {
					lock.unlock();
				}
			}

			@Override
			public final void onComplete() {
			}
		};
	}

    public static int applyLimit(final InterstitialAdLoader interstitialAdLoader, final int limit) {
        return interstitialAdLoader.limit = limit;
    }

    public static AdProvider getProvider(final InterstitialAdLoader interstitialAdLoader) {
        return interstitialAdLoader.provider;
    }

    public static void loadAd(final InterstitialAdLoader interstitialAdLoader, final String adUnitId) {
        // The constructor's listener leaves onComplete empty, so with that listener these calls do
        // nothing.
        interstitialAdLoader.listener.onComplete();
        // Without a network the request is answered at once through onMessage with code 1000, so
        // it still counts toward the batch.
        if (!AdUtils.isNetworkAvailable(interstitialAdLoader.context)) {
            interstitialAdLoader.listener.onMessage(1000, SfError.NETWORK_ZC_ERROR.getErrorMessage());
            return;
        }
        final PublisherInterstitialAd publisherInterstitialAd = new PublisherInterstitialAd(interstitialAdLoader.context);
        publisherInterstitialAd.setAdUnitId(adUnitId);
        // Each request gets its own AdxisListener, tied to this loader and to this ad object.
        publisherInterstitialAd.setAdListener(new AdxisListener(interstitialAdLoader, publisherInterstitialAd));
        final Message message = interstitialAdLoader.handler.obtainMessage();
        // Code 2 is MSG_PRELOAD_TIMEOUT. After the loader's timeout the handler reports a timeout
        // to the provider, unless onAdLoaded has removed the message.
        message.what = 2;
        interstitialAdLoader.handler.sendMessageDelayed(message, interstitialAdLoader.timeout);
        publisherInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
        // The listener subtracts this from the current time for its timing reports.
        interstitialAdLoader.loadStartTime = SystemClock.elapsedRealtime();
        interstitialAdLoader.listener.onComplete();
    }

    /**
     * Appends ids from the "adxis_lp" pref entries whose "pid" equals slotId, only when
     * "adxis_loop_switch" is on; empty ids are skipped and a JSON error leaves the list as it was.
     */
    public static void fillAdxisIds(final InterstitialAdLoader interstitialAdLoader, final List<String> list) {
        final PrefsStore prefs = PrefsStore.getInstance(interstitialAdLoader.context);
        if (prefs.getBooleanValue("adxis_loop_switch", false)) {
            try {
                // A missing "adxis_config" string reads as an empty config, which adds no ids.
                final JSONArray entries = new JSONObject(prefs.getStringValue("adxis_config", "{}")).optJSONArray("adxis_lp");
                if (entries == null) {
                    return;
                }
                for (int i = 0; i < entries.length(); ++i) {
                    final JSONObject entry = entries.optJSONObject(i);
                    if (entry != null) {
                        final String pid = entry.optString("pid");
                        if (!TextUtils.isEmpty(pid)) {
                            // The pid must equal slotId written as a decimal string; for example,
                            // slotId 12 matches only "12".
                            if (!pid.equals("" + interstitialAdLoader.slotId)) {
                                continue;
                            }
                            final JSONArray ids = entry.optJSONArray("adxisids");
                            if (ids == null) {
                                continue;
                            }
                            for (int j = 0; j < ids.length(); ++j) {
                                final String id = ids.optString(j);
                                if (!TextUtils.isEmpty(id)) {
                                    list.add(id);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static int setPendingCount(final InterstitialAdLoader interstitialAdLoader, final int pendingCount) {
        return interstitialAdLoader.pendingCount = pendingCount;
    }

    public static int nextIndex(final InterstitialAdLoader interstitialAdLoader) {
        // Post-increment returns the current index and then advances it, so the first call returns
        // 0.
        return interstitialAdLoader.rotationIndex++;
    }

    public static Handler getHandler(final InterstitialAdLoader interstitialAdLoader) {
        return interstitialAdLoader.handler;
    }

    public static AtomicInteger getCompletedCount(final InterstitialAdLoader interstitialAdLoader) {
        return interstitialAdLoader.completedCount;
    }

    public static Context getContext(final InterstitialAdLoader interstitialAdLoader) {
        return interstitialAdLoader.context;
    }

    public static int getSlotId(final InterstitialAdLoader interstitialAdLoader) {
        return interstitialAdLoader.slotId;
    }

    public static FiDataCallBack getCallback(final InterstitialAdLoader interstitialAdLoader) {
        return interstitialAdLoader.callback;
    }

    public static AdCache getCache(final InterstitialAdLoader interstitialAdLoader) {
        return interstitialAdLoader.cache;
    }

    public ResultCallback<AdxisNativeAd> listener;

    public static ResultCallback<AdxisNativeAd> getListener(final InterstitialAdLoader interstitialAdLoader) {
        return interstitialAdLoader.listener;
    }

    public static int getLimit(final InterstitialAdLoader interstitialAdLoader) {
        return interstitialAdLoader.limit;
    }

    public static int getPendingCount(final InterstitialAdLoader interstitialAdLoader) {
        return interstitialAdLoader.pendingCount;
    }

    public static boolean isPreload(final InterstitialAdLoader interstitialAdLoader) {
        return interstitialAdLoader.preload;
    }

    public static long getLoadStartTime(final InterstitialAdLoader interstitialAdLoader) {
        return interstitialAdLoader.loadStartTime;
    }

	/**
	 * preload ad
	 */
	@Override
	public final void load() {
		// A limit of 0 turns preloading off.
		if (this.limit == 0) {
			return;
		}

		// A running batch or a missing network skips the request, and nothing is queued for later.
		if (this.loading || !AdUtils.isNetworkAvailable(this.context)) {
			return;
		}

		try {
            lock.lock();
			// A new batch starts only when nothing is pending or counted, so a second call made
			// while pendingCount is set does nothing.
			if (this.pendingCount == 0 && this.completedCount.intValue() == 0) {
				// Example: limit 3 with one cached ad gives 2, while a full cache gives 0 or less
				// and posts nothing.
				final int cnt = limit - cache.size();
				if (cnt > 0) {
					this.pendingCount = cnt;
					final Message message = this.handler.obtainMessage();
					message.what = MSG_PRELOAD_ADS;
					this.handler.sendMessage(message);
				}
			}
		} finally {
            lock.unlock();
        }
	}

    @Override
    public final void setPriority(final int limit) {
        // Sets the batch limit, which the preload message later overwrites with the id count.
        this.limit = limit;
    }

    @Override
    public final int size() {
        return this.cache.size();
    }

    @Override
    public final void clear() {
        final AdCache cache = this.cache;
        // Locks the same list that onResult adds to.
        synchronized (cache.ads) {
            cache.ads.clear();
        }
    }

    /**
     * 获取广告
     */
    @Override
    public final Object pop() {
        return fetchAd();
    }

    public final Native fetchAd() {
        AdxisNativeAd ad = null;
        while (true) {
            // Stale ads are thrown away one by one until a fresh ad turns up or the cache is
            // empty.
            ad = cache.poll();
            if (ad == null || ad.isFresh()) {
                break;
            }
        }
        // Logs OK or FAIL, depending on whether a fresh ad was found.
        BehaviorReporter.reportAdxIsGroup(this.context, ad == null ? "FAIL" : "OK", this.slotId);
        // When the refresh pref is on, every fetch tries to refill the cache, and load() itself
        // skips the request if a batch is running or the cache is full.
        if (PrefsStore.getInstance(this.context).isRefresh()) {
            load();
        }
        return ad;
    }
}
