/*
 * Receives IronSource interstitial events for one loader and turns them into results on that
 * loader's callbacks and into reports. A ready event builds the loader's InterstitialNativeAd and
 * cancels its overtime watch. A load failure passes on the SDK error and cancels the watch as
 * well. Show, click and close events go to whichever ad the loader built last, if any.
 */
package unnamed;

import android.os.SystemClock;

import com.prilatra.SfError;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public final class IronInterstitialCallback implements InterstitialListener {
    /**
     * Shared with the loader: this class reads its context, slot, timing and provider, and writes
     * its nativeAd field.
     */
    public final IronSourceInterstitialLoader loader;

    public IronInterstitialCallback(IronSourceInterstitialLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onInterstitialAdReady() {
        // The SDK is asked again on the ready event. If it no longer reports an ad ready, the load
        // is reported with code 2001 and answered as an error. The overtime watch is left in place
        // and the provider is not told.
        if (IronSource.isInterstitialReady()) {
            loader.nativeAd = new InterstitialNativeAd(loader.context, loader.slotId, loader.placementId);
            loader.nativeAd.setMobulaAdListener(loader.callback);

            // Code 200 with a non-null ad makes adCallback clear the loader's failed flag.
            loader.adCallback.onResult(200, loader.nativeAd);

            // 数据统计
            BehaviorReporter.reportIsise(loader.context, loader.slotId, 200, SystemClock.elapsedRealtime() - loader.loadStartTime);

            loader.mainHandler.removeMessages(IronSourceInterstitialLoader.HANDLER_WATCH_OVERTIME);
            // 流程上报
            if (loader.provider != null)
                loader.provider.onLoaded("isis", loader.preload);
        } else {
            // 数据统计
            BehaviorReporter.reportIsise(loader.context, loader.slotId, 2001, SystemClock.elapsedRealtime() - loader.loadStartTime);

            loader.adCallback.onMessage(3001, SfError.UNKNOW_ZC_ERROR.getErrorMessage());
        }
    }

    @Override
    public final void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        // 数据统计
        BehaviorReporter.reportIsise(loader.context, loader.slotId, ironSourceError.getErrorCode(), SystemClock.elapsedRealtime() - loader.loadStartTime);

        // The SDK error code and message are passed on as they are; the overtime watch is
        // cancelled, as the load has already answered.
        loader.adCallback.onMessage(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
        loader.mainHandler.removeMessages(IronSourceInterstitialLoader.HANDLER_WATCH_OVERTIME);
        // 流程上报
        if (loader.provider != null) {
            loader.provider.onFailed("isis", loader.preload);
        }
    }

    @Override
    public final void onInterstitialAdOpened() {

    }

    @Override
    public final void onInterstitialAdShowSucceeded() {
        AdEvents.reportShowState(loader.context, loader.slotId, "667");
        if (loader.nativeAd != null) {
            loader.nativeAd.reportDisplay();
        }
        ActivityTracker.activeActivity = null;
    }

    @Override
    public final void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        // The show-failure state is the prefix 668 followed by the SDK error code, so error code
        // 509 gives 668509.
        AdEvents.reportShowState(loader.context, loader.slotId, "668" + String.valueOf(ironSourceError.getErrorCode()));

    }

    @Override
    public final void onInterstitialAdClicked() {
        // The click is broadcast on the event bus before the built ad records it, so the broadcast
        // goes out even when no ad was built.
        EventBus.instance.dispatch(65281, "com.fi.clc_suc");
        if (loader.nativeAd != null) {
            loader.nativeAd.reportClick();
        }
    }

    @Override
    public final void onInterstitialAdClosed() {
        if (loader.nativeAd != null) {
            loader.nativeAd.reportDismiss();
        }
    }
}
