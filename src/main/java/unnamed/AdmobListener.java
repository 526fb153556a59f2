/*
 * Receives the load and lifecycle callbacks of one interstitial request started by
 * AdmobLoader.loadAd. A loaded ad is wrapped in an AdItem and handed to the loader's loadListener,
 * which queues it and counts the answer. Each load outcome is reported with the time elapsed since
 * the loader's lastLoadTime, cancels that request's pending timeout message (what 3, keyed by this
 * interstitial) and notifies the loader's provider. Open, leave-application and close events go to
 * the AdItem's callback and to per-adapter reports chosen by the item's adapter name.
 */
package unnamed;

import android.content.Intent;
import android.os.SystemClock;

import com.prilatra.SfError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public final class AdmobListener extends AdListener {
    /**
     * Loader whose context, slot id, timing, handler, provider and listeners every callback reads.
     */
    public final AdmobLoader loader;
    public final InterstitialAd interstitial;
    /**
     * Stays null until onAdLoaded succeeds; until then the open, click and close handlers skip all
     * work that needs the item.
     */
    public AdItem currentAd = null;

    public AdmobListener(AdmobLoader loader, InterstitialAd interstitial) {
        this.loader = loader;
        this.interstitial = interstitial;
    }

    @Override
    public void onAdLoaded() {
        // A null interstitial is handled as a failure: code 2001 is reported and the listener gets
        // 3001, so the loader still counts this request as answered.
        if (this.interstitial == null) {
            BehaviorReporter.reportAmise(this.loader.context, this.loader.slotId, 2001, SystemClock.elapsedRealtime() - this.loader.lastLoadTime);
            this.loader.loadListener.onMessage(3001, SfError.UNKNOW_ZC_ERROR.getErrorMessage());
            return;
        }
        // The item is given the loader itself (self) along with the interstitial, and the loader's
        // callback is attached before the item is published.
        this.currentAd = new AdItem(this.loader.context, this.loader.slotId, this.interstitial, this.loader.self);
        this.currentAd.setMobulaAdListener(this.loader.callback);
        // onResult puts the item at the front of the loader's queue and counts it toward the
        // current round.
        this.loader.loadListener.onResult(200, this.currentAd);
        BehaviorReporter.reportAmise(this.loader.context, this.loader.slotId, 200, SystemClock.elapsedRealtime() - this.loader.lastLoadTime);
        // The success path cancels this load's pending timeout message.
        this.loader.handler.removeMessages(3, this.interstitial);
        if (this.loader.provider != null) {
            this.loader.provider.onLoaded("admobis", this.loader.preload);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The SDK error code is used both as the reported code and as the message text, e.g. code
        // 3 is passed as 3 and "3"; onMessage counts it as an answer so the round can close.
        BehaviorReporter.reportAmise(this.loader.context, this.loader.slotId, errorCode, SystemClock.elapsedRealtime() - this.loader.lastLoadTime);
        this.loader.loadListener.onMessage(errorCode, String.valueOf(errorCode));
        this.loader.handler.removeMessages(3, this.interstitial);
        if (this.loader.provider != null) {
            this.loader.provider.onFailed("admobis", this.loader.preload);
        }
    }

    @Override
    public void onAdOpened() {
        // The show report is sent even when no item exists; only the displayed callback needs one.
        AdEvents.reportShowState(this.loader.context, this.loader.slotId, "664");
        if (this.currentAd != null && this.currentAd.callback != null) {
            this.currentAd.callback.onDisplayed();
        }
    }

    @Override
    public void onAdLeftApplication() {
        // The event bus dispatch happens before the item check, so it is sent for every
        // leave-application event.
        EventBus.instance.dispatch(65281, "com.fi.clc_suc");
        if (this.currentAd != null) {
            if (this.currentAd.callback != null) {
                this.currentAd.callback.onClick();
            }
            // The click broadcast carries the elapsed-realtime timestamp, the app's package name
            // and the item's sid.
            Intent clickIntent = new Intent("admobis_click");
            clickIntent.putExtra("time", SystemClock.elapsedRealtime());
            clickIntent.putExtra("pkg", this.currentAd.context.getPackageName());
            clickIntent.putExtra("sid", this.currentAd.sid);
            this.currentAd.context.sendBroadcast(clickIntent);
            String adapterName = this.currentAd.adapterName;
            // The adapter name picks the click report; any name not listed falls back to the AdMob
            // report.
            if (adapterName.equals("AdMobAdapter")) {
                AdEvents.reportTctcAdmobis(this.currentAd.context, this.currentAd.sid);
            } else if (adapterName.equals("UnityAdapter")) {
                AdEvents.reportTctcUnis(this.currentAd.context, this.currentAd.sid);
            } else if (adapterName.equals("ApplovinAdapter")) {
                AdEvents.reportTctcAlis(this.currentAd.context, this.currentAd.sid);
            } else if (adapterName.equals("IronSourceAdapter")) {
                AdEvents.reportTctcIsis(this.currentAd.context, this.currentAd.sid);
            } else if (adapterName.equals("FacebookAdapter")) {
                AdEvents.reportTctcFbis(this.currentAd.context, this.currentAd.sid);
            } else {
                AdEvents.reportTctcAdmobis(this.currentAd.context, this.currentAd.sid);
            }
        }
    }

    @Override
    public void onAdClosed() {
        // AdmobLoader.callbacksEnabled is a static switch shared by all loaders; when it is false
        // neither the dismissed callback nor any close report runs.
        if (this.currentAd != null && AdmobLoader.callbacksEnabled) {
            if (this.currentAd.callback != null) {
                this.currentAd.callback.onDismissed();
            }
            String adapterName = this.currentAd.adapterName;
            // As with clicks, an unlisted adapter name falls back to the AdMob close report.
            if (adapterName.equals("AdMobAdapter")) {
                AdEvents.reportClzAdmobis(this.currentAd.context, this.currentAd.sid);
            } else if (adapterName.equals("ApplovinAdapter")) {
                AdEvents.reportClzAlis(this.currentAd.context, this.currentAd.sid);
            } else if (adapterName.equals("IronSourceAdapter")) {
                AdEvents.reportClzIsis(this.currentAd.context, this.currentAd.sid);
            } else if (adapterName.equals("FacebookAdapter")) {
                AdEvents.reportClzFbis(this.currentAd.context, this.currentAd.sid);
            } else if (adapterName.equals("UnityAdapter")) {
                AdEvents.reportClzUnis(this.currentAd.context, this.currentAd.sid);
            } else {
                AdEvents.reportClzAdmobis(this.currentAd.context, this.currentAd.sid);
            }
        }
    }
}
