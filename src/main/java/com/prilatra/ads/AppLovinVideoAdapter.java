/*
 * Loads AppLovin rewarded videos for one slot and reports their lifecycle through sendResult.
 * applyConfig initializes the SDK and creates a main-looper Handler. It must therefore run before
 * startLoad or scheduleLoad, which post message 10 to that Handler. handleMessage creates and
 * preloads an incentivized interstitial, and the load listener wraps it with the four event
 * listeners into an AppLovinRewardedAd. The fields rewarded, playing and rewardParams carry state
 * from the playback and reward callbacks to adHidden, which reports the outcome, resets them and
 * schedules the next load.
 */
package com.prilatra.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.prilatra.SfError;
import com.prilatra.video.FiVideoSDK;
import com.prilatra.video.Result;

import java.util.Map;

public class AppLovinVideoAdapter extends VideoAdLoader<VideoAd> implements Handler.Callback {

    public static final String TAG = AppLovinVideoAdapter.class.getSimpleName();
    /**
     * The interstitial being preloaded; set in handleMessage and cleared once it is wrapped into
     * an AppLovinRewardedAd.
     */
    public AppLovinIncentivizedInterstitial interstitial;
    /**
     * Server reward data copied in userRewardVerified; stays null when the response was null or
     * empty.
     */
    public Bundle rewardParams;
    public boolean rewarded = false;
    public boolean playing = false;
    public Handler handler;
    /**
     * elapsedRealtime at the start of the last preload, used to time the load in adReceived.
     */
    public long loadTime;

    public AppLovinVideoAdapter(Context context, int slotId) {
        super(context, slotId, "applovinvideo");
    }

    @Override
    public final int maxRetries() {
        return 1;
    }

    @Override
    public final void startLoad() {
        // The first load waits 3000 ms.
        scheduleLoad(3000L);
    }

    @Override
    public final void scheduleLoad(long delayMillis) {
        handler.sendEmptyMessageDelayed(10, delayMillis);
    }

    @Override
    public final void applyConfig(Context context, VideoConfig config) {
        // Makes repeated calls no-ops, so the SDK is initialized and the Handler created only
        // once.
        if (ready) {
            return;
        }

        AppLovinSdk.initializeSdk(context);
        handler = new Handler(Looper.getMainLooper(), this);

        ready = true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 10) {
            // Drops any other pending load message, so the reloads queued by both
            // videoPlaybackEnded and adHidden start one preload.
            handler.removeMessages(10);

            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                retryLoad();
                return false;
            }

            AppLovinIncentivizedInterstitial ad;

            // The zone is read per slot, e.g. slot 3 reads key applovin_zone_id3; a missing or
            // empty value falls back to the default zone.
            String zoneId = Prefs.getStringPref("applovin_zone_id" + slotId, null);
            if (TextUtils.isEmpty(zoneId)) {
                ad = AppLovinIncentivizedInterstitial.create(appContext);
            } else {
                ad = AppLovinIncentivizedInterstitial.create(zoneId, AppLovinSdk.getInstance(appContext));
            }

            ad.preload(loadListener);

            interstitial = ad;
            loadTime = SystemClock.elapsedRealtime();
        }
        return false;
    }

    public final AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {

        @Override
        public void adReceived(AppLovinAd ad) {
            retryCount = 0;
            // Load duration in ms, e.g. loadTime 10000 and now 10850 give 850.
            long time = SystemClock.elapsedRealtime() - loadTime;

            AppLovinRewardedAd videoAd = new AppLovinRewardedAd(
                    interstitial, rewardListener, playbackListener, displayListener, clickListener);
            sendResult(3, videoAd);

            AdEventLogger.logApplovinVideoEvent(slotId, 200, time);

            // Drops the adapter's reference; the AppLovinRewardedAd sent above holds the
            // interstitial.
            interstitial = null;
        }

        @Override
        public void failedToReceiveAd(int code) {
            // The SDK error code is reported, retryLoad is called, and the failure is logged with
            // a duration of -1.
            sendResult(4, new SfError(code, "AppLovin errorCode: " + code));
            retryLoad();

            AdEventLogger.logApplovinVideoEvent(slotId, code, -1L);
        }
    };


    public final AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {

        @Override
        public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
            // Entries with null keys are skipped; values are copied as they are, including null.
            if (response != null && !response.isEmpty()) {
                rewardParams = new Bundle();
                for (Map.Entry<String, String> entry : response.entrySet()) {
                    if (entry.getKey() != null) {
                        rewardParams.putString(entry.getKey(), entry.getValue());
                    }
                }
            }
        }

        @Override
        public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
        }

        @Override
        public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {
        }

        @Override
        public void validationRequestFailed(AppLovinAd ad, int responseCode) {
        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd ad) {
        }
    };

    public final AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            sendResult(6, null);
            AdEventLogger.logClick(appContext, "applovinvideo", slotId);

            FiVideoSDK.Callback callback = VideoSdkGlobals.callback;
            if (callback != null) {
                try {
                    callback.onClick(slotId, "applovinvideo");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public final AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {
            // Clears any reward flag left from a previous show before this one plays.
            rewarded = false;
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            AdEventLogger.logApplovinResult(appContext, slotId, rewarded);

            // The Result is built before the reset below, so it carries this show's reward flag
            // and params.
            sendResult(2, new Result(rewarded, false, rewardParams));
            sendResult(7, null);
            rewarded = false;
            playing = false;
            rewardParams = null;
            // Reload 500 ms after the ad closes; videoPlaybackEnded may already have queued one,
            // and handleMessage collapses the two.
            scheduleLoad(500L);
        }
    };

    public final AppLovinAdVideoPlaybackListener playbackListener = new AppLovinAdVideoPlaybackListener() {

        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {
            sendResult(1, null);
            playing = true;

            AdEventLogger.logApplovinEvent(appContext, slotId, 1);
        }

        @Override
        public void videoPlaybackEnded(
                AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            // A reward needs both a started playback and a full watch, e.g. playback ending at 80%
            // leaves rewarded false, so adHidden reports no reward.
            if (playing && fullyWatched) {
                rewarded = true;
                sendResult(5, null);
            }

            // Queues the next preload 1500 ms after playback ends.
            scheduleLoad(1500L);
        }
    };
}
