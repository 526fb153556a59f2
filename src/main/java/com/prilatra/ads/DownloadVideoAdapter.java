/*
 * Shows a downloaded native ad video from the local cache in VideoFullScreenActivity. isValid
 * gates load: the impression policy must allow a request and the cached file must be present.
 * release clears adData, after which the ad is no longer valid.
 */
package com.prilatra.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.prilatra.video.VideoFullScreenActivity;

import java.io.File;

public class DownloadVideoAdapter extends AbstractVideoAd {

    public static final String TAG = "d";
    public NativeAdData adData;
    public final int index;

    public DownloadVideoAdapter(NativeAdData adData, int index) {
        this.adData = adData;
        this.index = index;
    }

    @Override
    public final String getCacheKey() {
        return "download";
    }

    @Override
    public final void load(Context context, int placementId) {
        if (isValid()) {
            VideoConfig config = VideoConfig.loadFromStorage(placementId);

            Intent intent = new Intent(VideoSdkGlobals.appContext, VideoFullScreenActivity.class);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(VideoSdkGlobals.appContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            if (VideoSdkGlobals.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                intent.putExtra("predefinedOrientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            // Only the ad's unique key goes into the Intent, not the object itself.
            intent.putExtra("adData", adData.getUniqueKey());
            // Forced watching is read from the placement's config under the cache key download.
            intent.putExtra("FORCE_WATCHING", config.isForced(getCacheKey()));
            intent.putExtra("MUTE_DEFAULT", Prefs.getBooleanPref("MUTE_DEFAULT"));
            VideoSdkGlobals.appContext.startActivity(intent);
        }
    }

    @Override
    public final boolean release() {
        adData = null;
        return true;
    }

    @Override
    public final boolean isValid() {
        if (!ImplLimitPolicy.canRequestImpl(VideoSdkGlobals.appContext)) {
            return false;
        }

        // Only TYPE_3 ads qualify; the video is looked up by adData.extra, and a missing file or
        // one of 50000 bytes or fewer fails the check.
        if (adData != null && adData.choiceType == NativeAdData.ChoiceType.TYPE_3) {
            File video = CacheDownloader.getInstance().getCachedFile(adData.extra);
            return video != null && video.exists() && video.length() > 50000L;
        }
        return false;
    }
}
