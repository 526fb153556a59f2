/*
 * Receives the ad SDK's callbacks while one FiVideo started by MainActivity.loadFiAd is loading.
 * onPlayable stores the video in the activity's video map and hands its later events to
 * MainActivity.VideoAdListener. onError on an unplayable video clears the loading flag and retries
 * after 5000 ms. The other callbacks only log.
 */
package com.prilarel.minigame;

import com.prilatra.SfError;
import com.prilatra.video.FiVideo;
import com.prilatra.video.FiVideoListener;
import com.prilatra.video.Result;

import unnamed.AppLog;

public class VideoLoadListener implements FiVideoListener {
    public VideoLoadListener(MainActivity activity, FiVideo video, String adId, Boolean notify) {
        this.activity = activity;
        this.video = video;
        this.adId = adId;
        this.notify = notify;
    }

    public final MainActivity activity;
    public final FiVideo video;
    public final String adId;
    public final Boolean notify;

    @Override
    public void onError(SfError error) {
        AppLog.log("Fi video onAdError -->code:" + error.getErrorCode() + ", msg: " + error.getErrorMessage());
        // An error on a video that is already playable is only logged, and the video stays in the
        // map for playAd.
        if (!video.isPlayable()) {
            // Clearing the flag and the map entry lets the retry pass loadFiAd's start condition.
            MainActivity.getLoadingFlags(activity).put(adId, false);
            MainActivity.getVideoMap(activity).remove(adId);

            // retry
            final long retryDelay = 5000;
            MainActivity.getHandler(activity).postDelayed(new RetryVideoLoadRunnable(this), retryDelay);

            if (notify) {
                activity.runOnUiThread(new NotifyVideoLoadFailedRunnable(this));
            }
        }
    }

    @Override
    public void onStart() {
        AppLog.log("Fi video onAdStart");
    }

    @Override
    public void onPlayable() {
        AppLog.log("Fi video onAdPlayable----" + video.isPlayable());
        MainActivity.getLoadingFlags(activity).put(adId, false);
        MainActivity.getVideoMap(activity).put(adId, video);
        // After this swap, playback events go to VideoAdListener, which handles removal and
        // reloading after playback.
        video.setListener(activity.new VideoAdListener(adId));
        if (notify) {
            activity.runOnUiThread(new NotifyVideoLoadedRunnable(this));
        }
    }

    @Override
    public void onVideoCompleted() {
        AppLog.log("Fi video onVideoCompleted");
    }

    @Override
    public void onClick() {
        AppLog.log("Fi video onAdClick");
    }

    @Override
    public void onEnd(Result result) {
        AppLog.log("Fi video onAdEnd --->" + result);
    }

    @Override
    public void onClose() {
        AppLog.log("Fi video onAdClose---");
    }

}
