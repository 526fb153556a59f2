/*
 * Connects one Google interstitial request back to its InterstitialAdLoader. A successful or
 * failed load feeds the loader's ResultCallback and AdProvider, and its timing goes to
 * BehaviorReporter. Later display, click and dismiss events go to the wrapped ad's FiDataCallBack
 * and to AdEvents. currentAd is set only in onAdLoaded, so before a successful load the open,
 * click and close handlers leave the wrapped ad's callback alone.
 */
package unnamed;

import android.os.SystemClock;

import com.prilatra.FiDataCallBack;
import com.prilatra.SfError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public final class AdxisListener extends AdListener {
    public final InterstitialAdLoader loader;
    public final PublisherInterstitialAd ad;
    public AdxisNativeAd currentAd;

    public AdxisListener(final InterstitialAdLoader loader, final PublisherInterstitialAd ad) {
        this.currentAd = null;
        this.loader = loader;
        this.ad = ad;
    }

    @Override
    public final void onAdClosed() {
        // Dismiss is reported only while the shared InterstitialAdLoader.callbacksEnabled switch
        // is on, and the flag is read again just before onDismissed.
        if (this.currentAd != null) {
            if (InterstitialAdLoader.callbacksEnabled) {
                final FiDataCallBack dataCallBack = this.currentAd.dataCallBack;
                if (dataCallBack != null && InterstitialAdLoader.callbacksEnabled) {
                    dataCallBack.onDismissed();
                }
                AdEvents.reportDismiss(this.currentAd.context, this.currentAd.sid);
            }
        }
    }

    @Override
    public final void onAdFailedToLoad(final int errorCode) {
        // Elapsed time is measured from the loader's loadStartTime. The raw error code is passed
        // as both code and message, so onMessage counts it as one finished request of the batch.
        BehaviorReporter.reportAdxise(InterstitialAdLoader.getContext(this.loader), InterstitialAdLoader.getSlotId(this.loader), errorCode, SystemClock.elapsedRealtime() - InterstitialAdLoader.getLoadStartTime(this.loader));
        InterstitialAdLoader.getListener(this.loader).onMessage(errorCode, String.valueOf(errorCode));
        if (InterstitialAdLoader.getProvider(this.loader) != null) {
            InterstitialAdLoader.getProvider(this.loader).onFailed("adxis", InterstitialAdLoader.isPreload(this.loader));
        }
    }

    @Override
    public final void onAdLeftApplication() {
        if (this.currentAd != null) {
            final FiDataCallBack dataCallBack = this.currentAd.dataCallBack;
            if (dataCallBack != null) {
                // Leaving the app is the only event treated here as a click.
                dataCallBack.onClick();
            }
            AdEvents.reportClick(this.currentAd.context, this.currentAd.sid);
        }
    }

    @Override
    public final void onAdLoaded() {
        // With no ad object, this logs 2001 and reports 3001 to the loader as a failed answer.
        if (this.ad == null) {
            BehaviorReporter.reportAdxise(InterstitialAdLoader.getContext(this.loader), InterstitialAdLoader.getSlotId(this.loader), 2001, SystemClock.elapsedRealtime() - InterstitialAdLoader.getLoadStartTime(this.loader));
            InterstitialAdLoader.getListener(this.loader).onMessage(3001, SfError.UNKNOW_ZC_ERROR.getErrorMessage());
            return;
        }
        // The wrapper carries the loader's self reference and its FiDataCallBack, and onResult
        // then puts it in the cache.
        this.currentAd = new AdxisNativeAd(InterstitialAdLoader.getContext(this.loader), InterstitialAdLoader.getSlotId(this.loader), this.ad, this.loader.self);
        this.currentAd.setMobulaAdListener(InterstitialAdLoader.getCallback(this.loader));
        InterstitialAdLoader.getListener(this.loader).onResult(200, this.currentAd);
        BehaviorReporter.reportAdxise(InterstitialAdLoader.getContext(this.loader), InterstitialAdLoader.getSlotId(this.loader), 200, SystemClock.elapsedRealtime() - InterstitialAdLoader.getLoadStartTime(this.loader));
        // Removes the pending timeout messages (what 2) posted by loadAd, so a loaded ad is not
        // also reported to the provider as a timeout.
        InterstitialAdLoader.getHandler(this.loader).removeMessages(2);
        if (InterstitialAdLoader.getProvider(this.loader) != null) {
            InterstitialAdLoader.getProvider(this.loader).onLoaded("adxis", InterstitialAdLoader.isPreload(this.loader));
        }
    }

    @Override
    public final void onAdOpened() {
        // The show state is logged from the loader even when currentAd is null.
        AdEvents.reportShowState(InterstitialAdLoader.getContext(this.loader), InterstitialAdLoader.getSlotId(this.loader), "670");
        if (this.currentAd != null) {
            final FiDataCallBack dataCallBack = this.currentAd.dataCallBack;
            if (dataCallBack != null) {
                dataCallBack.onDisplayed();
            }
        }
    }
}
