/*
 * Keeps a pool of AdMob native ads for one slot, loads them in batches on a background
 * HandlerThread and hands them out one at a time. load posts MSG_REQUEST_AD to workerHandler,
 * which computes how many ads are missing and posts MSG_LOAD_AD with that count. Each MSG_LOAD_AD
 * issues one AdMob request whose listeners call handleLoadResult, which queues the next request
 * with the count lowered by one or ends the batch. The inherited loading, failed and requested
 * flags and the pendingAds list are shared by the worker thread, the AdMob callbacks and callers
 * of size and pop, while a main-looper handler receives the per-request timeout.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.prilatra.FiDataCallBack;
import com.prilatra.entity.strategy.Native;
import com.prilatra.stump.FiAudience;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NativeAdLoader extends AdCacheEntry implements Handler.Callback {
    public NativeAdOptions.Builder optionsBuilder;
    public String adUnitId;
    /**
     * Target pool size, 1 unless given to the constructor or changed by setPriority.
     */
    public int adCount;
    /**
     * The ads that have been successfully loaded.
     */
    public final List<AdmobNativeAd> pendingAds = Collections
            .synchronizedList(new LinkedList<AdmobNativeAd>());

    /**
     * The unit id read here is used only by load's emptiness check; each request reads the id
     * again from AdConfigManager.
     */
    public NativeAdLoader(final Context context, final int slotId, long timeout) {
        super(context, slotId, timeout);
        optionsBuilder = new NativeAdOptions.Builder();
        optionsBuilder.setReturnUrlsForImageAssets(false);
        optionsBuilder.setImageOrientation(2);
        adUnitId = AdConfigManager.getInstance(context)
                .getAdxId(slotId);
        adCount = 1;

        final HandlerThread handlerThread = new HandlerThread("adxnative", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper(), this);
    }

    public NativeAdLoader(final Context context, final int slotId, long timeout, final int adCount) {
        this(context, slotId, timeout);
        this.adCount = adCount;
    }

    /**
     * Static accessors that the listener and callback classes use to reach this loader's fields.
     */
    public static Context getContext(NativeAdLoader loader) {
        return loader.context;
    }

    /**
     * Notifies that the loading operation has completed, successfully or not.
     */
    public static void handleLoadResult(NativeAdLoader loader, final int adsBatchCount, final int errorStatusCode) {
        // Report the request result.
        BehaviorReporter.reportAdx(loader.context, loader.slotId,
                errorStatusCode, SystemClock.elapsedRealtime() - loader.lastRequestTime);

        // Called once for each finished request, after the result and its latency since
        // lastRequestTime are reported. Example: a batch of 3 queues MSG_LOAD_AD with 2, then with
        // 1. Only the call with count 1 clears loading, and failed is set only if that last
        // request's status is not HTTP_OK (200).
        if (adsBatchCount > 1) {
            loader.workerHandler.obtainMessage(MSG_LOAD_AD, adsBatchCount - 1, 0).sendToTarget();
            return;
        }
        loader.loading = false;
        if (errorStatusCode != HttpURLConnection.HTTP_OK) {
            loader.failed = true;
        }
    }

    public static int getPlacementId(NativeAdLoader loader) {
        return loader.slotId;
    }

    public static FiDataCallBack getDataCallback(NativeAdLoader loader) {
        return loader.callback;
    }

    public static AdProvider getProvider(NativeAdLoader loader) {
        return loader.provider;
    }

    public static boolean isPreload(NativeAdLoader loader) {
        return loader.preload;
    }

    public static List<AdmobNativeAd> getPendingAds(NativeAdLoader loader) {
        return loader.pendingAds;
    }

    public static Handler getHandler(NativeAdLoader loader) {
        return loader.handler;
    }

    public boolean handleMessage(final Message message) {
        switch (message.what) {
            case MSG_REQUEST_AD:
                // Avoid issuing multiple requests.
                workerHandler.removeMessages(MSG_REQUEST_AD);

                // A request that arrives while a batch is running is dropped, not kept for later.
                if (loading) {
                    return true;
                }

                loading = true;
                requested = true;
                // Example: adCount 3 with two fresh ads gives needed 1. size also removes stale
                // entries, so only usable ads count, and a result of zero or less ends at once.
                final int needed = adCount - size();
                if (needed > 0) {
                    workerHandler.obtainMessage(MSG_LOAD_AD, needed, 0).sendToTarget();
                } else {
                    loading = false;
                }
                return true;

            case MSG_LOAD_AD:
                final int adsBatchCount = message.arg1;
                // A batch count of zero or less from any sender just ends loading.
                if (adsBatchCount <= 0) {
                    loading = false;
                    return true;
                }
                final String adxId = AdConfigManager.getInstance(this.context)
                        .getAdxId(this.slotId);
                // A test flag replaces the configured id with a fixed example unit id.
                final String unitId = FiAudience.getIsAdmobTestUnitId() ? "/6499/example/native" : adxId;
                AdLoader.Builder builder;
                try {
                    builder = new AdLoader.Builder(this.context, unitId);
                } catch (Exception e) {
                    loading = false;
                    return true;
                }
                final AdmobNativeAd nativeAd = new AdmobNativeAd(context, slotId);
                // The ad object and both format listeners carry the same batch count, so whichever
                // of them reports the outcome moves the same batch on.
                nativeAd.eventListener = new LoadCallbackAdapter(this, adsBatchCount);
                final AppInstallAdListener appInstallAdListener =
                        new AppInstallAdListener(this, nativeAd, adsBatchCount);
                final ContentAdListener contentAdListener =
                        new ContentAdListener(this, nativeAd, adsBatchCount);
                builder.forAppInstallAd(appInstallAdListener).forContentAd(contentAdListener);
                final AdLoader adLoader = builder.withAdListener(nativeAd)
                        .withNativeAdOptions(optionsBuilder.build()).build();
                if (adLoader == null) {
                    return true;
                }
                loading = true;
                // Set the timeout handler.
                final Message timeoutMsg = handler.obtainMessage();
                timeoutMsg.what = MSG_AD_LOAD_TIMEOUT;
                // The timeout goes to the main-looper handler, which only notifies the provider;
                // loading stays set, so the batch still waits for a callback.
                handler.sendMessageDelayed(timeoutMsg, timeout);
                // The empty default means no content URL is attached to the request.
                String contentUrl = PrefsStore.getInstance(this.context).getPrefs()
                        .getString("apricot_content_" + slotId, "");
                final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                if (!TextUtils.isEmpty(FiAudience.getAdmobTestDeviceId())) {
                    adRequestBuilder.addTestDevice(FiAudience.getAdmobTestDeviceId());
                }
                if (!TextUtils.isEmpty(contentUrl)) {
                    adRequestBuilder.setContentUrl(contentUrl);
                }
                // Load the ad.
                adLoader.loadAd(adRequestBuilder.build());
                // handleLoadResult measures request latency from this timestamp.
                lastRequestTime = SystemClock.elapsedRealtime();
                return true;

            default:
                return false;
        }
    }

    @Override
    public final void load() {
        // Without a network, load returns without setting any flag or notifying the provider.
        if (!AdUtils.isNetworkAvailable(context)) {
            return;
        }
        // An empty unit id fails at once and tells the provider, without posting anything to the
        // worker thread.
        if (TextUtils.isEmpty(adUnitId)) {
            failed = true;
            loading = false;
            AdProvider listener = this.provider;
            if (listener != null) {
                listener.onFailed("adx", preload);
            }
            return;
        }
        workerHandler.obtainMessage(MSG_REQUEST_AD).sendToTarget();
    }

    /**
     * REQUEST and LOAD messages go to workerHandler. The timeout constant is package-visible
     * because the listener classes remove it from the main handler.
     */
    private static final int MSG_REQUEST_AD = 0;
    private static final int MSG_LOAD_AD = 2;
    static final int MSG_AD_LOAD_TIMEOUT = 3;

    public Handler workerHandler;
    public long lastRequestTime;

    /**
     * Negative values are ignored. Otherwise the value becomes the target pool size and the
     * timeout is reloaded from PrefsStore for this slot.
     */
    @Override
    public final void setPriority(int value) {
        if (value < 0) { return; }
        adCount = value;
        timeout = PrefsStore.getInstance(context).getApricot(slotId);
    }

    /**
     * Counts fresh ads and removes null or stale entries while counting; for example, [fresh,
     * stale, fresh] leaves two entries and returns 2.
     */
    @Override
    public final int size() {
        int count = 0;
        // Iterating a synchronizedList needs this explicit lock on the list itself.
        synchronized (pendingAds) {
            final Iterator<AdmobNativeAd> iterator = pendingAds.iterator();
            while (iterator.hasNext()) {
                final AdmobNativeAd nativeAd = iterator.next();
                if (nativeAd == null || !nativeAd.isFresh()) {
                    iterator.remove();
                } else {
                    ++count;
                }
            }
        }
        return count;
    }

    @Override
    public final void clear() {
        synchronized (pendingAds) {
            pendingAds.clear();
        }
    }

    @Override
    public final Object pop() {
        return takeNativeAd();
    }

    /**
     * Takes ads from the head until a fresh one turns up, dropping stale or null ones, and returns
     * null when none remain. When the refresh preference is set, each pop starts another load, and
     * each pop is reported as OK or FAIL.
     */
    public final Native takeNativeAd() {
        AdmobNativeAd nativeAd = null;
        synchronized (pendingAds) {
            while (pendingAds.size() > 0) {
                nativeAd = pendingAds.remove(0);
                if (nativeAd != null && nativeAd.isFresh()) {
                    break;
                }
                nativeAd = null;
            }
        }
        if (PrefsStore.getInstance(context).isRefresh()) {
            load();
        }
        BehaviorReporter.reportAdxGroup(context,
                nativeAd == null ? "FAIL" : "OK",
                slotId);
        return nativeAd;
    }

  /**
   * Runs on the main looper and acts only on MSG_AD_LOAD_TIMEOUT, by calling the provider's
   * onTimeout when a provider is set.
   */
  public Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public final void handleMessage(Message message) {
          switch (message.what) {
              case MSG_AD_LOAD_TIMEOUT:
                  if (getProvider(NativeAdLoader.this) != null) {
                      getProvider(NativeAdLoader.this).onTimeout("adx", isPreload(NativeAdLoader.this));
                      return;
                  }
                  return;
              default:
                  return;
          }
      }
  };

}
