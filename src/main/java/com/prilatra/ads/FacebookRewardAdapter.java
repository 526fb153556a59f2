/*
 * Loads Facebook rewarded video ads for one slot on its own background looper and reports each
 * stage through sendResult. applyConfig must run first, because it creates the handler that
 * startLoad and scheduleLoad post to. Every load request becomes message 10, and handleMessage
 * turns it into a RewardedVideoAd load using the placement id stored in preferences. The shared
 * listener then reports load, error, impression, completion, click and close, and schedules the
 * next load. Two flags track whether the ad that closes has earned a reward.
 */
package com.prilatra.ads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.prilatra.SfError;
import com.prilatra.video.FiVideoSDK;
import com.prilatra.video.Result;

public class FacebookRewardAdapter extends VideoAdLoader<VideoAd> implements Handler.Callback {

    public static final String TAG = FacebookRewardAdapter.class.getSimpleName();

    public RewardedVideoAd rewardedVideoAd;
    public Handler handler;

    public long lastLoadTime;

    public boolean isPendingReward = false;
    public boolean isVideoCompleted = false;

    public FacebookRewardAdapter(Context context, int slotPosition) {
        super(context, slotPosition, "facebook");
    }

    @Override
    public final int maxRetries() {
        return 1;
    }

    @Override
    public final void startLoad() {
        scheduleLoad(3000);
    }

    @Override
    public final void scheduleLoad(long delayMillis) {
        // handler is null until applyConfig has run, so calling this earlier throws a
        // NullPointerException.
        handler.sendEmptyMessageDelayed(10, delayMillis);
    }

    @Override
    public final void applyConfig(Context appContext, VideoConfig config) {
        // The ready flag makes this a one-time setup: later calls keep the first thread and
        // handler instead of starting another thread.
        if (ready) {
            return;
        }

        HandlerThread loadThread = new HandlerThread("fbVideo:" + slotId);
        loadThread.start();
        handler = new Handler(loadThread.getLooper(), this);

        ready = true;
    }

    @Override
    public boolean handleMessage(Message message) {
        int msgId= message.what;
        if (msgId == 10) {
            // Drops any other queued load messages, so several scheduleLoad calls that pile up
            // collapse into this single load.
            handler.removeMessages(10);

            // Without a network, the request is handed to retryLoad instead of being attempted.
            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                retryLoad();
                return false;
            }

            String placementId = Prefs.getStringPref("fbid" + slotId, null);
            // A missing or empty placement id ends the attempt with no retry, and nothing loads
            // until scheduleLoad is called again.
            if (TextUtils.isEmpty(placementId)) {
                return false;
            }

            RewardedVideoAd loadingAd = new RewardedVideoAd(appContext, placementId);
            loadingAd.setAdListener(adListener);
            loadingAd.loadAd();

            // Recorded so that onAdLoaded can report how long the load took.
            lastLoadTime = SystemClock.elapsedRealtime();
        }

        return false;
    }

    public RewardedVideoAdListener adListener = new RewardedVideoAdListener() {

        @Override
        public void onError(Ad ad, AdError adError) {
            // A failed load is reported with the SDK's error code and message, then handed to
            // retryLoad.
            sendResult(4, new SfError(adError.getErrorCode(), "Facebook msg: "+adError.getErrorMessage()));
            retryLoad();
            AdEventLogger.logFbVideoEvent(slotId, adError.getErrorCode(), -1);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // A successful load sets the inherited retry counter back to zero.
            retryCount = 0;
            if (ad instanceof RewardedVideoAd) {
                RewardedVideoAd rewardedVideoAd = (RewardedVideoAd) ad;
                // Milliseconds since the request was sent. For example, a load sent at elapsed
                // time 10,000 and finished at 12,500 is logged as 2,500 under code 200.
                long loadTime = SystemClock.elapsedRealtime() - lastLoadTime;
                sendResult(3, new FacebookRewardedAdapter(rewardedVideoAd));
                AdEventLogger.logFbVideoEvent(slotId, 200, loadTime);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdEventLogger.logClick(appContext, "facebook", slotId);
            FiVideoSDK.Callback callback = VideoSdkGlobals.callback;
            if (callback != null) {
                try {
                    callback.onClick(slotId, "facebook");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sendResult(6, null);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            sendResult(1, null);
            if (ad instanceof RewardedVideoAd) {
                // Keeps the showing ad so that onRewardedVideoClosed can destroy it, and marks
                // that an impression came before any completion.
                rewardedVideoAd = (RewardedVideoAd) ad;
                isPendingReward = false;
                isVideoCompleted = true;
            }

            // Queues the next load eight seconds after the impression.
            scheduleLoad(8000);
            AdEventLogger.logFacebookEvent(appContext, slotId, 1);
        }

        @Override
        public void onRewardedVideoCompleted() {
            sendResult(5, null);
            // A completion earns the reward only when an impression was logged first. The flag is
            // then cleared, so a second completion for the same ad schedules a reload after 500 ms
            // instead of granting the reward again.
            if (isVideoCompleted) {
                isPendingReward = true;
                isVideoCompleted = false;
            } else {
                scheduleLoad(500);
            }
        }

        @Override
        public void onRewardedVideoClosed() {
            // Destroys the stored ad once it closes, so only a new impression sets it again.
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
                rewardedVideoAd = null;
            }
            AdEventLogger.logFacebookResult(appContext, slotId, isPendingReward);
            // The result carries whether a reward was earned, and the flag is then cleared so the
            // next ad starts without a reward.
            sendResult(2, new Result(isPendingReward, false));
            isPendingReward = false;

            sendResult(7, null);
        }
    };
}
