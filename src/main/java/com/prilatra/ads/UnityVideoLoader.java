/*
 * Drives Unity Ads rewarded video for one slot through the base loader's result codes. startLoad
 * initialises Unity with the resumed activity and this object as listener. onUnityAdsReady hands
 * out the shared videoAd when Unity reports this slot's placement. The finish and error callbacks
 * then report the outcome, and an error asks the base class to retry, with scheduleLoad delaying
 * that retry on the main thread.
 */
package com.prilatra.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.prilatra.SfError;
import com.prilatra.video.Result;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Loader of the "unity" channel: Unity Ads rewarded video of placement utid&lt;pid&gt; in game ut_gid.
 */
public class UnityVideoLoader extends VideoAdLoader<VideoAd> implements IUnityAdsListener {

    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Read from the preferences under "utid" plus the slot id; it is compared with the placement
     * named in each Unity callback.
     */
    public final String placementId;

    public long showTime;

    public UnityVideoLoader(Context context, int slotId) {
        super(context, slotId, "unity");
        this.placementId = Prefs.getStringPref("utid" + slotId, null);
    }

    @Override
    public final void applyConfig(Context context, VideoConfig config) {
        // Nothing needs configuring, so the loader is marked ready straight away.
        ready = true;
    }

    @Override
    public final int maxRetries() {
        // The limit that the base class's retry logic reads for this channel.
        return 1;
    }

    /**
     * Asks about the placement first: Unity tells only of placements it was asked about.
     */
    @Override
    public final void startLoad() {
        UnityAds.isReady(placementId);
        // The game id comes from the "ut_gid" preference, and the last argument turns Unity's test
        // mode off.
        UnityAds.initialize(ActivityTracker.get().getResumedActivity(), Prefs.getStringPref("ut_gid", null), this, false);
    }

    @Override
    public final void scheduleLoad(long delayMs) {
        // Posts to the main looper, so a delayed retry runs startLoad on the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startLoad();
            }
        }, delayMs);
    }

    public final VideoAd videoAd = new AbstractVideoAd() {
        @Override
        public void load(Context context, int slot) {
            // Falls back to the currently resumed activity when the caller's context is not an
            // Activity.
            UnityAds.show(context instanceof Activity ? (Activity) context : ActivityTracker.get().getResumedActivity(), placementId);
            AdEventLogger.logUnityAd(context, slot, 0);
        }

        @Override
        public boolean isValid() {
            return UnityAds.isReady(placementId);
        }

        @Override
        public boolean release() {
            return true;
        }

        @Override
        public String getCacheKey() {
            return "unity";
        }
    };

    @Override
    public void onUnityAdsReady(String placement) {
        // Unity reports readiness for every placement of the game, so only this slot's placement
        // produces a result.
        if (placement.equals(placementId)) {
            // Resetting the retry count here lets a later error start its retries from zero.
            retryCount = 0;
            sendResult(3, videoAd);
            AdEventLogger.logUnityEvent(appContext, slotId, 200);
        }
    }

    @Override
    public void onUnityAdsStart(String placement) {
        // Unlike readiness, start and finish are not filtered by placement, so they are reported
        // for whatever placement Unity names.
        showTime = SystemClock.elapsedRealtime();
        sendResult(1, null);
        AdEventLogger.logUnityAd(appContext, slotId, 1);
    }

    @Override
    public void onUnityAdsFinish(String placement, UnityAds.FinishState state) {
        // Only COMPLETED counts as a reward; a skipped or errored finish reports false.
        boolean completed = state == UnityAds.FinishState.COMPLETED;
        if (completed) {
            // Result code 5 comes before codes 2 and 7, the same order the ironSource loader uses.
            sendResult(5, null);
        }
        AdEventLogger.logUnityResult(appContext, slotId, completed, SystemClock.elapsedRealtime() - showTime);
        sendResult(2, new Result(completed, false));
        sendResult(7, null);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        // Unity gives no numeric code, so the error carries 0 and a message made of the error enum
        // and Unity's text.
        sendResult(4, new SfError(0, "Unity " + error + ": " + message));
        AdEventLogger.logUnityEvent(appContext, slotId, 1001);
        // Each error asks the base class to retry, and the base class applies the maxRetries
        // limit.
        retryLoad();
    }
}
