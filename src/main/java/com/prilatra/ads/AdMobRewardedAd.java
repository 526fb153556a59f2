/*
 * Loads and tracks rewarded video ads for one slot through AdMobManager. Each load is driven by a
 * main-looper Handler message, and lifecycle changes go to the base loader as numbered results.
 * applyConfig must run first, because it creates the handler that scheduleLoad posts to.
 * startLoad, each close, each failed show of an ad that was not showing, and each reward with none
 * pending queue a load 500 ms later. handleMessage resolves the ad unit id, registers the two
 * AdMob callbacks once and requests the ad. The callbacks update the shared showing, rewardPending
 * and rewardEarned flags and log through AdEventLogger, choosing the logger by
 * AdMobManager.networkName.
 */
package com.prilatra.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.prilatra.SfError;
import com.prilatra.video.FiVideoSDK;
import com.prilatra.video.Result;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

public class AdMobRewardedAd extends VideoAdLoader<VideoAd> implements Handler.Callback {
    public static final String TAG = AdMobRewardedAd.class.getSimpleName();
    public Handler handler;
    /**
     * Ad unit ids to rotate through; handleMessage adds the stored preference id only while the
     * list is empty.
     */
    public List<String> adUnitIds = new ArrayList<>();
    /**
     * Rotation counter; handleMessage takes it modulo the list size, then increments it.
     */
    public int adIndex;
    /**
     * elapsedRealtime of the latest ad request, used to time load results and closes.
     */
    public long lastRequestTime;
    /**
     * Whether the user earned a reward in the current showing; notifyClosed and reportClose read
     * it before the close handler clears it.
     */
    public boolean rewardEarned = false;
    public boolean showing = false;
    /**
     * Set on open and cleared by the first reward, so only that reward sets rewardEarned during
     * one showing.
     */
    public boolean rewardPending = false;
    public RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public final void onRewardedAdFailedToLoad(int errorCode) {
            // On failure the error goes to listeners, the base loader retries, and the code is
            // logged with elapsed -1 because no load completed.
            AdMobRewardedAd.notifyFailedToLoad(AdMobRewardedAd.this, new SfError(errorCode, "AdMob errorCode: " + String.valueOf(errorCode)));
            AdMobRewardedAd.requestAd(AdMobRewardedAd.this);
            AdMobRewardedAd.logLoadResult(AdMobRewardedAd.this, errorCode, -1L);
        }

        @Override
        public final void onRewardedAdLoaded() {
            // Clears the retry count, so later failures start counting from zero.
            AdMobRewardedAd.resetFailCount(AdMobRewardedAd.this);
            // Measured from the last request; for example, a request at 10000 ms answered at 12500
            // ms logs elapsed 2500 with code 200.
            long elapsed = SystemClock.elapsedRealtime() - AdMobRewardedAd.getLastRequestTime(AdMobRewardedAd.this);
            AdMobRewardedAd.notifyLoaded(AdMobRewardedAd.this, new AdMobVideoAdapter());
            AdMobRewardedAd.logLoadResult(AdMobRewardedAd.this, 200, elapsed);
        }
    };
    public RewardedAdCallback rewardCallback = new RewardedAdCallback() {
        @Override
        public final void onRewardedAdClosed() {
            // Notifying and reporting come first, while rewardEarned still holds this showing's
            // outcome; resetting the flags first would send a not-earned result.
            AdMobRewardedAd.notifyClosed(AdMobRewardedAd.this);
            AdMobRewardedAd.reportClose(AdMobRewardedAd.this);
            AdMobRewardedAd.setRewardEarned(AdMobRewardedAd.this, false);
            AdMobRewardedAd.setShowing(AdMobRewardedAd.this, false);
            AdMobRewardedAd.setRewardPending(AdMobRewardedAd.this, false);
            // Queues the next load so a fresh ad is ready for the next show.
            AdMobRewardedAd.this.scheduleLoad(500L);
        }

        @Override
        public final void onRewardedAdFailedToShow(int errorCode) {
            AdMobRewardedAd.notifyFailedToShow(AdMobRewardedAd.this, new Result(false, false));
            // An ad that was showing only has its flags cleared; any other failed show queues a
            // new load instead.
            if (AdMobRewardedAd.isShowing(AdMobRewardedAd.this)) {
                AdMobRewardedAd.setRewardEarned(AdMobRewardedAd.this, false);
                AdMobRewardedAd.setShowing(AdMobRewardedAd.this, false);
            } else {
                AdMobRewardedAd.this.scheduleLoad(500L);
            }

            int sid = AdMobRewardedAd.getSid(AdMobRewardedAd.this);

            try {
                JSONStringer stringer = new JSONStringer();
                // Event fields are a fixed key, the slot id, the AdMob error code and the
                // wall-clock time.
                stringer.object().key("key").value("amsf").key("sid").value(sid).key("co").value(errorCode).key("ts").value(System.currentTimeMillis());
                String event = stringer.endObject().toString();
                AdEventLogger.dispatchEvent(VideoSdkGlobals.appContext, event);
            } catch (JSONException e) {
                // event is dropped if it cannot be built
            }

        }

        @Override
        public final void onRewardedAdOpened() {
            // Skips only when showing and rewardPending are both already set, so a repeated open
            // during one showing is neither notified nor reported twice.
            if (!AdMobRewardedAd.isShowing(AdMobRewardedAd.this) || !AdMobRewardedAd.isRewardPending(AdMobRewardedAd.this)) {
                AdMobRewardedAd.setShowing(AdMobRewardedAd.this, true);
                AdMobRewardedAd.setRewardPending(AdMobRewardedAd.this, true);
                AdMobRewardedAd.setRewardEarned(AdMobRewardedAd.this, false);
                AdMobRewardedAd.notifyOpened(AdMobRewardedAd.this);
                AdMobRewardedAd.reportShow(AdMobRewardedAd.this);
            }
        }

        @Override
        public final void onUserEarnedReward(@NonNull RewardItem item) {
            // The reward is forwarded to listeners on every call; only the flag update depends on
            // a pending showing.
            AdMobRewardedAd.notifyRewardEarned(AdMobRewardedAd.this);
            // With a showing pending, the reward is recorded once and pending is cleared; a reward
            // with none pending queues a reload.
            if (AdMobRewardedAd.isRewardPending(AdMobRewardedAd.this)) {
                AdMobRewardedAd.setRewardEarned(AdMobRewardedAd.this, true);
                AdMobRewardedAd.setRewardPending(AdMobRewardedAd.this, false);
            } else {
                AdMobRewardedAd.this.scheduleLoad(500L);
            }

        }
    };
    public boolean listenersRegistered = false;

    public AdMobRewardedAd(Context context, int slotId) {
        super(context, slotId, "admobv");
    }

    public static void notifyClosed(AdMobRewardedAd ad) {
        // Sends result 2 carrying whether the reward was earned, then result 7 with no payload.
        ad.sendResult(2, new Result(ad.rewardEarned, false));
        ad.sendResult(7, null);
    }

    public static void notifyFailedToLoad(AdMobRewardedAd ad, Object result) {
        ad.sendResult(4, result);
    }

    public static void notifyFailedToShow(AdMobRewardedAd ad, Object result) {
        ad.sendResult(2, result);
    }

    public static void notifyLoaded(AdMobRewardedAd ad, Object result) {
        ad.sendResult(3, result);
    }

    public static void notifyOpened(AdMobRewardedAd ad) {
        ad.sendResult(1, null);
    }

    public static void notifyRewardEarned(AdMobRewardedAd ad) {
        ad.sendResult(5, null);
    }

    public static void reportClose(AdMobRewardedAd ad) {
        // Picks a logger from AdMobManager.networkName. Any name not listed, including
        // "AdMobAdapter", falls through to logAdMobEvent with 2 when the reward was earned and 3
        // otherwise. Time since the last request goes only to the IronSource and Unity loggers.
        String networkName = AdMobManager.networkName;
        long elapsed = SystemClock.elapsedRealtime() - ad.lastRequestTime;
        if (!networkName.equals("AdMobAdapter")) {
            if (networkName.equals("ApplovinAdapter")) {
                AdEventLogger.logApplovinResult(ad.appContext, ad.slotId, ad.rewardEarned);
                return;
            }

            if (networkName.equals("FacebookAdapter")) {
                AdEventLogger.logFacebookResult(ad.appContext, ad.slotId, ad.rewardEarned);
                return;
            }

            if (networkName.equals("IronSourceRewardedAdapter")) {
                AdEventLogger.logIronSourceResult(ad.appContext, ad.slotId, ad.rewardEarned, elapsed);
                return;
            }

            if (networkName.equals("UnityAdapter")) {
                AdEventLogger.logUnityResult(ad.appContext, ad.slotId, ad.rewardEarned, elapsed);
                return;
            }
        }

        AdEventLogger.logAdMobEvent(ad.appContext, ad.slotId, ad.rewardEarned ? 2 : 3);
    }

    public static void reportShow(AdMobRewardedAd ad) {
        // Uses the same network dispatch as reportClose, logging event 1 for a shown ad.
        String networkName = AdMobManager.networkName;
        if (!networkName.equals("AdMobAdapter")) {
            if (networkName.equals("ApplovinAdapter")) {
                AdEventLogger.logApplovinEvent(ad.appContext, ad.slotId, 1);
                return;
            }

            if (networkName.equals("FacebookAdapter")) {
                AdEventLogger.logFacebookEvent(ad.appContext, ad.slotId, 1);
                return;
            }

            if (networkName.equals("IronSourceRewardedAdapter")) {
                AdEventLogger.logIronSourceAd(ad.appContext, ad.slotId, 1);
                return;
            }

            if (networkName.equals("UnityAdapter")) {
                AdEventLogger.logUnityAd(ad.appContext, ad.slotId, 1);
                return;
            }
        }

        AdEventLogger.logAdMobEvent(ad.appContext, ad.slotId, 1);
    }

    public static void logLoadResult(AdMobRewardedAd ad, int code, long elapsed) {
        // Uses the same network dispatch. On the AdMob path it builds a JSON event with slot,
        // code, elapsed time under "tsi" and a timestamp. The code is 200 with a real elapsed time
        // for a load, or the AdMob error code with elapsed -1 for a failure.
        String networkName = AdMobManager.networkName;
        if (!networkName.equals("AdMobAdapter")) {
            if (networkName.equals("ApplovinAdapter")) {
                AdEventLogger.logApplovinVideoEvent(ad.slotId, code, elapsed);
                return;
            }

            if (networkName.equals("FacebookAdapter")) {
                AdEventLogger.logFbVideoEvent(ad.slotId, code, elapsed);
                return;
            }

            if (networkName.equals("IronSourceRewardedAdapter")) {
                AdEventLogger.logIronSourceEvent(ad.appContext, ad.slotId, code);
                return;
            }

            if (networkName.equals("UnityAdapter")) {
                AdEventLogger.logUnityEvent(ad.appContext, ad.slotId, code);
                return;
            }
        }

        int sid = ad.slotId;

        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object().key("key").value("amve").key("sid").value(sid).key("co").value(code).key("tsi").value(elapsed).key("ts").value(System.currentTimeMillis());
            String event = stringer.endObject().toString();
            AdEventLogger.dispatchEvent(VideoSdkGlobals.appContext, event);
        } catch (JSONException e) {
            // event is dropped if it cannot be built
        }
    }

    public static int getSid(AdMobRewardedAd ad) {
        return ad.slotId;
    }

    public static long getLastRequestTime(AdMobRewardedAd ad) {
        return ad.lastRequestTime;
    }

    public static boolean isShowing(AdMobRewardedAd ad) {
        return ad.showing;
    }

    public static boolean isRewardPending(AdMobRewardedAd ad) {
        return ad.rewardPending;
    }

    /**
     * Each setter returns the value it stored.
     */
    public static boolean setRewardEarned(AdMobRewardedAd ad, boolean value) {
        ad.rewardEarned = value;
        return value;
    }

    public static boolean setRewardPending(AdMobRewardedAd ad, boolean value) {
        ad.rewardPending = value;
        return value;
    }

    public static boolean setShowing(AdMobRewardedAd ad, boolean value) {
        ad.showing = value;
        return value;
    }

    public static void resetFailCount(AdMobRewardedAd ad) {
        ad.retryCount = 0;
    }

    @Override
    public final int maxRetries() {
        return 1;
    }

    @Override
    public final void startLoad() {
        scheduleLoad(500L);
    }

    @Override
    public final void scheduleLoad(long delayMillis) {
        // Message 10 is the only one handleMessage acts on. This throws NullPointerException if
        // applyConfig has not yet created the handler.
        handler.sendEmptyMessageDelayed(10, delayMillis);
    }

    @Override
    public final void applyConfig(Context context, VideoConfig config) {
        // The handler is created once on the main looper, so handleMessage and its AdMobManager
        // calls run on the UI thread; later calls keep the existing handler.
        if (!ready) {
            handler = new Handler(Looper.getMainLooper(), this);
            ready = true;
        }
    }

    public static void requestAd(AdMobRewardedAd ad) {
        // Hands the retry to the base loader's retryLoad.
        ad.retryLoad();
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 10) {
            // Drops any other queued load, so several scheduleLoad calls collapse into one
            // request.
            handler.removeMessages(10);
            // When offline, the base loader retries instead of a request being made.
            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                retryLoad();
            } else {
                if (adUnitIds.isEmpty()) {
                    // The preference key is "amid" plus the slot id, so slot 7 reads "amid7". With
                    // no stored id the method returns without loading or retrying.
                    StringBuilder key = new StringBuilder();
                    key.append("amid");
                    key.append(String.valueOf(slotId));
                    String adUnitId = Prefs.getStringPref(key.toString(), null);
                    if (TextUtils.isEmpty(adUnitId)) {
                        return false;
                    }

                    adUnitIds.add(adUnitId);
                }

                // Registered once per instance rather than on every load.
                if (!listenersRegistered) {
                    AdMobManager.setLoadCallback(slotId, loadCallback);
                    AdMobManager.setRewardCallback(slotId, rewardCallback);
                    listenersRegistered = true;
                }

                // With admobIsTest set, a fixed ad unit id is loaded and the configured ids are
                // ignored.
                if (FiVideoSDK.admobIsTest) {
                    AdMobManager.loadAd("ca-app-pub-3940256099942544/5224354917", slotId);
                } else {
                    // Rotate through the configured ad unit ids
                    List<String> ids = adUnitIds;
                    // For example, ids [A, B] with adIndex 0, 1, 2 load A, then B, then A.
                    int index = adIndex++ % ids.size();
                    AdMobManager.loadAd(ids.get(index), slotId);
                }

                // Set after the request, so load and close times are measured from it.
                lastRequestTime = SystemClock.elapsedRealtime();
            }
        }

        // Returning false also lets the Handler's own handleMessage run, which a plain Handler
        // leaves empty.
        return false;
    }
}
