/*
 * Receives the ad SDK callbacks for one PublisherAdView built by BannerAdPool and reports each
 * result back to that pool: a timing report, the pool's loadCallback and the optional provider. A
 * successful load wraps the view in a BannerAd, which the callback then adds to the pool. An
 * opened ad is forwarded as a click.
 */
package unnamed;

import android.os.SystemClock;

import com.prilatra.SfError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * 原生广告错误,成功监听
 */
public final class BannerAdListener extends AdListener {
    public final PublisherAdView view;
    public final BannerAdPool pool;
    public BannerAd ad = null;

    public BannerAdListener(BannerAdPool pool, PublisherAdView view) {
        super();
        this.pool = pool;
        this.view = view;
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Cancels the pending timeout message so the provider does not also get onTimeout for this
        // load.
        pool.messageHandler.removeMessages(3);
        BehaviorReporter.reportAdxB50(pool.context, pool.slotId, errorCode, SystemClock.elapsedRealtime() - pool.lastLoadTime);
        // onMessage counts this load as finished, so the pool's batch can still complete after a
        // failure.
        pool.loadCallback.onMessage(1001, String.valueOf(errorCode));
        if (pool.provider != null) {
            pool.provider.onFailed("adxb50", pool.preload);
        }
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdLoaded() {
        if (view == null) {
            BehaviorReporter.reportAdxB50(pool.context, pool.slotId, 2001, SystemClock.elapsedRealtime() - pool.lastLoadTime);
            // A load with no view is reported as an unknown error and counted as a finished load.
            pool.loadCallback.onMessage(3001, SfError.UNKNOW_ZC_ERROR.getErrorMessage());
            return;
        }

        // a view that is already attached is not added to the pool again
        if (view.getParent() != null) return;
        // Kept in the field so onAdOpened can reach this ad's listener and slot.
        ad = new BannerAd(pool.context, pool.slotId, view);
        ad.setMobulaAdListener(pool.callback);
        pool.loadCallback.onResult(200, ad);
        BehaviorReporter.reportAdxB50(pool.context, pool.slotId, 200, SystemClock.elapsedRealtime() - pool.lastLoadTime);
        pool.messageHandler.removeMessages(3);
        if (pool.provider != null) {
            pool.provider.onLoaded("adxb50", pool.preload);
        }
    }

    @Override
    public void onAdOpened() {
        // An open before a BannerAd was built is ignored.
        if (ad == null) return;
        if (ad.adListener != null) ad.adListener.onClick();
        AdEvents.reportTctcAdxb50(ad.context, ad.slotId);
    }
}
