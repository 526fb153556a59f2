/*
 * Turns ironSource's rewarded-video callbacks into the results of the base loader for one slot.
 * ironSource fetches ads on its own, so loading here only registers the listener once and hands
 * out the single shared videoAd whenever a video becomes available. Showing goes through
 * videoAd.load, and the listener then reports the open, reward, close, failure and click in turn.
 * The rewarded and showTime fields carry state from the open callback to the close callback.
 */
package com.prilatra.ads;

import android.content.Context;
import android.os.SystemClock;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.prilatra.SfError;
import com.prilatra.video.FiVideoSDK;
import com.prilatra.video.Result;

/**
 * Loader of the "ironsource" channel: hears ironSource through IronSourceManager for placement
 * ironsource_id&lt;pid&gt; and hands out an ad whenever a rewarded video is available.
 */
public class IronSourceVideoLoader extends VideoAdLoader<VideoAd> {

    /**
     * Read once from the preferences under "ironsource_id" plus the slot id; it is null when no
     * such preference is stored.
     */
    public final String placementId;

    /**
     * Reset when the ad opens and set by the reward callback, so at close it tells whether this
     * showing earned the reward.
     */
    public boolean rewarded = false;

    /**
     * Elapsed-realtime clock value taken at open; the close callback subtracts it to log how long
     * the ad was on screen.
     */
    public long showTime;

    public IronSourceVideoLoader(Context context, int slotId) {
        super(context, slotId, "ironsource");
        this.placementId = Prefs.getStringPref("ironsource_id" + slotId, null);
    }

    @Override
    public final void applyConfig(Context context, VideoConfig config) {
        // The ready flag makes the listener registration happen once per loader, even if the
        // config is applied again.
        if (ready) {
            return;
        }
        IronSourceManager.registerListener(this, placementId);
        ready = true;
    }

    @Override
    public final void startLoad() {
        // ironSource loads by itself once initialised; only an ad already available is handed out here.
        if (IronSource.isRewardedVideoAvailable()) {
            // Reuses the listener's availability path, so an ad that is already available is
            // handed out exactly as one that arrives later would be.
            listener.onRewardedVideoAvailabilityChanged(true);
        }
    }

    /**
     * Left empty because there is nothing to reschedule: loading is driven by ironSource itself.
     */
    @Override
    public final void scheduleLoad(long delayMs) {
    }

    public final VideoAd videoAd = new AbstractVideoAd() {
        @Override
        public void load(Context context, int slot) {
            IronSourceManager.setPlacementId(placementId);
            IronSource.showRewardedVideo(placementId);
            AdEventLogger.logIronSourceAd(context, slot, 0);
        }

        @Override
        public boolean isValid() {
            // Asks the SDK on every call instead of caching, so the answer follows ironSource's
            // current availability.
            return IronSource.isRewardedVideoAvailable();
        }

        @Override
        public boolean release() {
            return true;
        }

        @Override
        public String getCacheKey() {
            // The same key for every slot, so all ironSource loaders share one cache key.
            return "ironsource";
        }
    };

    public RewardedVideoListener listener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            // A change to unavailable is ignored; an ad that was already handed out is checked
            // later through isValid.
            if (available) {
                sendResult(3, videoAd);
                AdEventLogger.logIronSourceEvent(appContext, slotId, 200);
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            rewarded = false;
            showTime = SystemClock.elapsedRealtime();
            sendResult(1, null);
            AdEventLogger.logIronSourceAd(appContext, slotId, 1);
        }

        @Override
        public void onRewardedVideoAdStarted() {
        }

        @Override
        public void onRewardedVideoAdEnded() {
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            rewarded = true;
            sendResult(5, null);
        }

        @Override
        public void onRewardedVideoAdClosed() {
            AdEventLogger.logIronSourceResult(appContext, slotId, rewarded, SystemClock.elapsedRealtime() - showTime);
            // Result code 2 carries whether the reward callback came before the close, and code 7
            // always follows it.
            sendResult(2, new Result(rewarded, false));
            sendResult(7, null);
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            // Keeps ironSource's error code and prefixes its message, so the error reads
            // "IronSource msg: " followed by the network's text.
            sendResult(4, new SfError(error.getErrorCode(), "IronSource msg: " + error.getErrorMessage()));
            AdEventLogger.logIronSourceEvent(appContext, slotId, error.getErrorCode());
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            sendResult(6, null);
            AdEventLogger.logClick(appContext, "ironsource", slotId);
            FiVideoSDK.Callback callback = VideoSdkGlobals.callback;
            if (callback != null) {
                // The host app's click callback is guarded so that an exception thrown there does
                // not propagate into ironSource's listener.
                try {
                    callback.onClick(slotId, "ironsource");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
