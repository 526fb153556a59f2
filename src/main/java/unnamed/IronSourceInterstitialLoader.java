/*
 * Loads IronSource interstitials for one ad slot and hands out the ready ad as an
 * InterstitialNativeAd. load posts a message to a main-thread handler, which reads the app key,
 * rotates to the next placement id and calls initIronSource. That method installs an
 * IronInterstitialCallback, starts the SDK load and arms an overtime message that fires the
 * provider's timeout unless the ready or failed callback removes it first. Results flow through
 * adCallback, which only toggles the inherited failed flag, and through the provider. pollNativeAd
 * swaps in a show-only listener and builds the ad it returns.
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
import com.prilatra.ads.NetworkUtils;
import com.prilatra.entity.strategy.Native;
import com.prilatra.stump.FiAudience;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.List;

public class IronSourceInterstitialLoader extends AdCacheEntry {
    /**
     * IS Handler 标识
     */
    private static final int HANDLER_LOAD_INTERSTITIAL = 0x01;
    /**
     * Package-visible so IronInterstitialCallback can cancel the watch.
     */
    static final int HANDLER_WATCH_OVERTIME = 0x03;

    public String placementId;
    /**
     * Elapsed-realtime mark taken right after loadInterstitial starts; the callbacks subtract it
     * to report load duration.
     */
    public long loadStartTime;

    /**
     * Counter for round-robin placement choice, advanced by each handler load and by each poll;
     * with three ids, values 0, 1, 2, 3 pick ids 0, 1, 2, 0.
     */
    public int rotateIndex = 0;

    public InterstitialNativeAd nativeAd = null;

    public IronSourceInterstitialLoader(Context context, int slotId, long timeout) {
        super(context, slotId, timeout);
    }

    /**
     * Tracks the outcome only in the inherited failed flag: onMessage sets it, onResult clears it
     * for a non-null ad, and onComplete does nothing.
     */
    public ResultCallback<InterstitialNativeAd> adCallback = new ResultCallback<InterstitialNativeAd>() {
        @Override
        public void onComplete() {
        }

        @Override
        public void onMessage(int code, String message) {
            failed = true;
        }

        @Override
        public void onResult(int code, InterstitialNativeAd ad) {
            if (null == ad){
                return;
            }
            failed = false;
        }
    };

    /**
     * Bound to the main looper, so the key lookup, SDK init and overtime timeout all run on the
     * main thread in the order they were posted.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_LOAD_INTERSTITIAL: {

                    // Set before the key check so the entry counts as requested even when the load
                    // fails below.
                    loading = requested = true;
                    String appKey = PrefsStore.getInstance(context).getPrefs().getString("key_is_appkey_set", "");
                    appKey = TextUtils.isEmpty(appKey) ? null : appKey;
                    if (!TextUtils.isEmpty(appKey)) {
                        final List<String> placementIds = AdConfigManager.getInstance(context).getIsisIds(slotId);
                        if (null != placementIds && placementIds.size() != 0) {
                            // If the slot has no placement ids, placementId keeps its previous
                            // value, which is null on the first load.
                            placementId = placementIds.get(rotateIndex++ % placementIds.size());
                        }

                        initIronSource(IronSourceInterstitialLoader.this, appKey);
                        return;
                    }
                    // Without a key the entry fails before reaching the SDK, and adCallback is not
                    // called.
                    loading = false;
                    failed = true;
                    if (provider != null) {
                        provider.onFailed("isis", preload);
                    }
                }
                break;
                case HANDLER_WATCH_OVERTIME: {
                    if (provider != null) {
                        // Only the provider hears the timeout; loading and failed are left
                        // unchanged and the SDK load is not cancelled here.
                        provider.onTimeout("isis", preload);
                    }
                }
                break;
            }
        }
    };

    public static void initIronSource(IronSourceInterstitialLoader loader, String appKey) {
        Activity activity = FiAudience.currentActivity;
        // Falls back to the resumed activity when no current activity is set; with neither, the
        // load fails as with a missing key and nothing is initialised.
        if (null == activity && null == (activity = ActivityTracker.resumedActivity)) {
            loader.adCallback.onMessage(3003, SfError.IS_ACTIVITY_ZC_ERROR.getErrorMessage());
            loader.loading = false;
            if (loader.provider != null) {
                loader.provider.onFailed("isis", loader.preload);
            }
            return;
        }

        if (NetworkUtils.isNetworkAvailable(loader.context)) {
            IronSource.setLogListener(new EmptyLogListener(loader));
            IronSource.init(activity, appKey, IronSource.AD_UNIT.INTERSTITIAL);

            // Each init replaces the global interstitial listener, which undoes the show-time
            // listener that pollNativeAd installs.
            IronSource.setInterstitialListener(new IronInterstitialCallback(loader));
            // If an ad is already ready, no load or watch is started and adCallback hears nothing.
            if (!IronSource.isInterstitialReady()) {

                // The overtime message is posted before loading starts; onInterstitialAdReady
                // removes it, so it only fires if no ready callback arrives within timeout.
                final Message message = loader.mainHandler.obtainMessage();
                message.what = HANDLER_WATCH_OVERTIME;
                loader.mainHandler.sendMessageDelayed(message, loader.timeout);

                IronSource.loadInterstitial();
                loader.loadStartTime = SystemClock.elapsedRealtime();
                loader.adCallback.onComplete();
            }
        } else {
            // With no network the loading flag stays set and the provider is not told, unlike the
            // missing-activity path.
            loader.adCallback.onMessage(1000, SfError.NETWORK_ZC_ERROR.getErrorMessage());
        }
    }

    @Override
    public final void setPriority(int size) {
    }

    @Override
    public final void load() {
        // Skips the load and clears loading when an ad is already ready or there is no network.
        if (!(!IronSource.isInterstitialReady() && NetworkUtils.isNetworkAvailable(context))) {
            loading = false;
            return;
        }
        final Message message = mainHandler.obtainMessage();
        message.what = HANDLER_LOAD_INTERSTITIAL;
        // With no current activity the message is delayed by 200 ms; initIronSource can still fall
        // back to the resumed activity when it runs.
        if (null == FiAudience.currentActivity) {
            mainHandler.sendMessageDelayed(message,200L);
            return;
        }
        mainHandler.sendMessage(message);
    }

    @Override
    public final void clear() {
        // Drops only the reference to the built ad; the SDK's ready state is untouched, so size
        // may still report 1.
        nativeAd = null;
    }

    @Override
    public final int size() {
        // Reports 1 or 0 from the SDK's ready state; no queue of ads is kept here.
        return IronSource.isInterstitialReady() ? 1 : 0;
    }

    @Override
    public final Object pop() {
        return pollNativeAd();
    }

    public final Native pollNativeAd() {

        // Rotation happens on every poll, even when nothing is ready, so the placement id given to
        // the returned ad can differ from the one chosen for the load.
        List<String> placementIds = AdConfigManager.getInstance(context).getIsisIds(slotId);
        if (null != placementIds && placementIds.size() != 0) {
            placementId = placementIds.get(rotateIndex++ % placementIds.size());
        }
        if (IronSource.isInterstitialReady()) {
            // Replaces the load listener with one that only tracks showing, so load events are
            // ignored until load runs initIronSource again.
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdClicked() {
                    EventBus.instance.dispatch(65281, "com.fi.clc_suc");
                    if (nativeAd != null) {
                        nativeAd.reportClick();
                    }
                }

                @Override
                public void onInterstitialAdClosed() {
                    if (nativeAd != null) {
                        nativeAd.reportDismiss();
                    }
                }

                @Override
                public void onInterstitialAdShowSucceeded() {
                    AdEvents.reportShowState(context, slotId, "667");
                    if (nativeAd != null) {
                        nativeAd.reportDisplay();
                    }
                    // 展示成功 主动置空
                    ActivityTracker.activeActivity = null;
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {

                }

                @Override
                public void onInterstitialAdOpened() {

                }

                @Override
                public void onInterstitialAdReady() {

                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                    AdEvents.reportShowState(context, slotId, "668" + String.valueOf(ironSourceError.getErrorCode()));
                }
            });
            // The ad is rebuilt here rather than reusing the one from the ready event, so it
            // carries the placement id just rotated and the loader's listener.
            nativeAd = new InterstitialNativeAd(context, slotId, placementId);
            nativeAd.setMobulaAdListener(callback);

            // 数据统计
            BehaviorReporter.reportIsisGroup(context, null == nativeAd ? "FAIL" : "OK", slotId);
            // With refresh on, the next load is requested right away; load skips it while the
            // current ad still reads as ready.
            if (PrefsStore.getInstance(context).isRefresh())
                load();
        }

        // When no ad is ready, the nativeAd built earlier is returned unchanged; it is null after
        // clear or before any ad has been ready.
        return nativeAd;
    }
}
