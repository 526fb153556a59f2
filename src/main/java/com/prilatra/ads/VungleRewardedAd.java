/*
 * Drives the Vungle rewarded video for one slot and reports its progress to the VideoAdLoader base
 * through sendResult. startLoad, or a delayed message 10, calls Vungle.loadAd. On success,
 * loadCallback wraps the placement in a VungleAdInstance whose listener is this object, and that
 * instance's load calls back into playAd. playCallback then records the start time and playing
 * flag, logs start and end events, sends reward, finish and close results, and schedules a new
 * load 500 ms after each end. applyConfig registers this loader in AdRegistry under its placement
 * id once, guarded by ready.
 */
package com.prilatra.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.prilatra.SfError;
import com.prilatra.video.Result;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

/**
 * Bridges the Vungle SDK callbacks to the loader's event codes: 1 started, 2 finished, 3 loaded, 4
 * error, 5 rewarded, 7 closed.
 */
public class VungleRewardedAd extends VideoAdLoader<VideoAd> implements Handler.Callback {

    public static final String TAG = VungleRewardedAd.class.getSimpleName();

    /**
     * A shared main-thread handler for posting Runnables, also used by VungleAdInstance; handler,
     * by contrast, delivers message 10 to handleMessage.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Handler handler = new Handler(Looper.getMainLooper(), this);

    public long lastLoadTime;

    public long lastRequestTime;

    /**
     * -1 means no playback has started; onAdEnd then reports -1 as the elapsed time.
     */
    public long adStartTime = -1;

    public String placementId;

    /**
     * Runs for each successful load, so every load creates a new VungleAdInstance rather than
     * reusing one.
     */
    public final LoadAdCallback loadCallback = new LoadAdCallback() {
        @Override
        public final void onAdLoad(String id) {
            reportLoadSuccess(VungleRewardedAd.this);
            VungleAdInstance adInstance = new VungleAdInstance(VungleRewardedAd.getPlacementId(VungleRewardedAd.this));
            adInstance.adListener = VungleRewardedAd.this;
            notifyAdLoaded(VungleRewardedAd.this, adInstance);
        }

        @Override
        public final void onError(String id, Throwable throwable) {
            // The load failure reaches the loader as code 0 with the throwable's message, and is
            // then logged as event 1001.
            notifyError(VungleRewardedAd.this, new SfError(0, throwable.getLocalizedMessage()));

            AdEventLogger.logVungleEvent(VungleRewardedAd.getAdContext(VungleRewardedAd.this),
                    VungleRewardedAd.getSlotId(VungleRewardedAd.this), 1001);
        }
    };

    public PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public final void onAdEnd(String id, boolean completed, boolean hasError) {
            // Elapsed play time in elapsedRealtime milliseconds: a start at 10000 and an end at
            // 25000 give 15000, sent as "vpt". Without a recorded start it is -1 and "vpt" is
            // omitted.
            long elapsed = VungleRewardedAd.getAdStartTime(VungleRewardedAd.this) > 0 ? SystemClock.elapsedRealtime() - VungleRewardedAd.getAdStartTime(VungleRewardedAd.this) : -1;

            // Reset first, so a second end callback without a new start reports -1.
            VungleRewardedAd.setAdStartTime(VungleRewardedAd.this, -1);

            VungleRewardedAd.markNotPlaying(VungleRewardedAd.this);

            int event = completed ? 2 : 3;

            AdEventLogger.logEventWithParams(VungleRewardedAd.getAdContext(VungleRewardedAd.this),
                    "vungle", VungleRewardedAd.getSlotId(VungleRewardedAd.this), event, elapsed);

            if (completed) {
                VungleRewardedAd.notifyRewarded(VungleRewardedAd.this);
            }

            // The loader receives the reward (only when completed), then the finish result, then
            // close.
            VungleRewardedAd.this.sendResult(2, new Result(completed, false));
            VungleRewardedAd.notifyClosed(VungleRewardedAd.this);
            // Queues the next load through handler message 10, 500 ms later.
            VungleRewardedAd.this.scheduleLoad(500L);
        }

        @Override
        public final void onAdStart(String id) {
            VungleRewardedAd.setAdStartTime(VungleRewardedAd.this, SystemClock.elapsedRealtime());
            VungleRewardedAd.markPlaying(VungleRewardedAd.this);

            AdEventLogger.logVungleAd(VungleRewardedAd.getAdContext(VungleRewardedAd.this),
                    VungleRewardedAd.getSlotId(VungleRewardedAd.this),
                    1);

            VungleRewardedAd.notifyStarted(VungleRewardedAd.this);
        }

        @Override
        public final void onError(String id, Throwable ignored) {
        }
    };

    public VungleRewardedAd(Context context, int slotId) {
        super(context, slotId, "vungle");
        this.placementId = VideoSdkGlobals.getVgid(slotId);
    }

    /**
     * These static accessors let the anonymous callbacks reach this instance's fields; each setter
     * returns the value it stored.
     */
    public static int getSlotId(VungleRewardedAd ad) {
        return ad.slotId;
    }

    public static long getAdStartTime(VungleRewardedAd ad) {
        return ad.adStartTime;
    }

    public static long setAdStartTime(VungleRewardedAd ad, long adStartTime) {
        ad.adStartTime = adStartTime;
        return adStartTime;
    }

    public static Context getAdContext(VungleRewardedAd ad) {
        return ad.appContext;
    }

    public static String getPlacementId(VungleRewardedAd ad) {
        return ad.placementId;
    }

    // Reports a successful load at most once every four seconds
    public static void reportLoadSuccess(VungleRewardedAd ad) {
        // lastRequestTime starts at 0, so successes at elapsed times 10000 and 12000 log only
        // once, and a success at 14000 logs again because the gap reaches exactly 4000.
        if (SystemClock.elapsedRealtime() - ad.lastRequestTime >= 4000L) {
            AdEventLogger.logVungleEvent(ad.appContext, ad.slotId, 200);
            ad.lastRequestTime = SystemClock.elapsedRealtime();
        }
    }

    public static void notifyAdLoaded(VungleRewardedAd ad, Object adInstance) {
        ad.sendResult(3, adInstance);
    }

    public static boolean markPlaying(VungleRewardedAd ad) {
        ad.playing = true;
        return true;
    }

    public static void notifyRewarded(VungleRewardedAd ad) {
        ad.sendResult(5, null);
    }

    public static void notifyStarted(VungleRewardedAd ad) {
        ad.sendResult(1, null);
    }

    public static void notifyError(VungleRewardedAd ad, Object error) {
        ad.sendResult(4, error);
    }

    public static boolean markNotPlaying(VungleRewardedAd ad) {
        ad.playing = false;
        return false;
    }

    public static void notifyClosed(VungleRewardedAd ad) {
        ad.sendResult(7, null);
    }

    private void loadVungleAd() {
        String placementId = VideoSdkGlobals.getVgid(slotId);
        Vungle.loadAd(placementId, this.loadCallback);
        VungleRewardedAd.this.lastLoadTime = SystemClock.elapsedRealtime();
    }

    @Override
    public final void startLoad() {
        this.loadVungleAd();
    }

    @Override
    public final void scheduleLoad(long delayMs) {
        handler.sendEmptyMessageDelayed(10, delayMs);
    }

    @Override
    public final void applyConfig(Context context, VideoConfig config) {
        // ready guards against repeated calls. It is set right after registration is run or
        // posted, so a call from another thread can mark ready before the registration itself
        // runs.
        if (this.ready) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            AdRegistry.register(this, getPlacementId(this));
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    AdRegistry.register(VungleRewardedAd.this, getPlacementId(VungleRewardedAd.this));
                }
            });
        }

        this.ready = true;
    }

    /**
     * Event 0 is logged even when placementId is empty and no playback is requested.
     */
    public final void playAd(Context context, int slotId, String placementId) {
        if (!TextUtils.isEmpty(placementId)) {
            Vungle.playAd(placementId, null, this.playCallback);
        }
        AdEventLogger.logVungleAd(context, slotId, 0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 10 is the only one acted on; returning false lets the Handler go on to its own
        // handleMessage.
        if (msg.what == 10) {
            loadVungleAd();
        }
        return false;
    }
}
