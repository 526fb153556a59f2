/*
 * Runnable that FiVideoSDK.init submits to the task executor to finish setup off the caller's
 * thread. It logs if a required class or its init flag is missing and refreshes the connectivity
 * flag. On the first run only, it prepares the on-disk video cache, configures the media loader
 * and starts a handler thread that schedules a config fetch. VideoSdkGlobals.initialized then
 * limits later runs to the checks and the connectivity refresh.
 */
package com.prilatra.ads;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.HandlerThread;
import android.util.Log;

import com.prilatra.video.NetworkStateReceiver;

import java.io.File;

import unnamed.MediaLoader;
import unnamed.MediaLoaderConfig;

public final class VideoInitTask implements Runnable {
    public final Context context;

    public VideoInitTask(final Context context) {
        super();
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            Class.forName("com.prilatra.stump.FiAudience");
        }
        catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            Log.e("FI_VIDEO_ENV_ERROR", "cannot find FiAudience, fi video sdk cannot function normally without its support");
        }
        // A stored value of 0 or less, including the default when the key is absent, counts as not
        // initialized; only a log line follows.
        if (Prefs.getIntPref("fi_sf_nucleus_init", 0) <= 0) {
            Log.e("FI_VIDEO_ENV_ERROR", "FiAudience init failed, fi video sdk cannot function normally without its support");
        }
        // Placed before the initialized check so every run refreshes the flag, repeated ones
        // included.
        NetworkStateReceiver.connected = NetworkUtils.isNetworkAvailable(this.context);
        if (VideoSdkGlobals.initialized) {
            return;
        }
        final CacheDownloader instance = CacheDownloader.getInstance();
        final Context context = this.context;
        final StringBuilder sb = new StringBuilder();
        sb.append(".ducache");
        sb.append(File.separator);
        sb.append(".video");
        instance.context = context;
        File externalCacheDir = null;
        // External cache is tried only on API 19 and up with storage mounted; any failure leaves
        // it null, so the internal cache dir is chosen below.
        if (Build.VERSION.SDK_INT >= 19 && "mounted".equals(Environment.getExternalStorageState())) {
            try {
                externalCacheDir = context.getExternalCacheDir();
            } catch (Exception e) {
                // falls back to the internal cache dir
            }
        }
        // An external dir that exists but cannot be written also falls back to
        // context.getCacheDir().
        final File baseDir = externalCacheDir == null || !externalCacheDir.canWrite() ? context.getCacheDir() : externalCacheDir;
        final File cacheDir = new File(baseDir, sb.toString());
        // baseDir stays unset if the directory cannot be created, but opening the disk cache
        // is still attempted.
        if (cacheDir.exists() || cacheDir.mkdirs()) {
            instance.baseDir = cacheDir.getAbsolutePath();
        }
        try {
            instance.cache = DiskCache.open(cacheDir);
            instance.cache.listener = instance.cleanupAction;
        } catch (Exception e) {
            e.printStackTrace();
        }
        final MediaLoaderConfig.Builder builder = new MediaLoaderConfig.Builder(this.context);
        // 31457280 bytes is 30 MiB (30 × 1024 × 1024).
        builder.cacheSize(31457280);
        final MediaLoaderConfig config = builder.build();
        MediaLoader.getInstance().init(config);
        new HandlerThread("vcPuller", 10) {
            @Override
            public final void onLooperPrepared() {
                super.onLooperPrepared();
                // Built on this thread's looper, so the delayed message below is handled on the
                // vcPuller thread.
                final ConfigFetcher configFetcher = new ConfigFetcher(VideoInitTask.this.context, this.getLooper());
                if (NetworkUtils.isNetworkAvailable(configFetcher.context)) {
                    final long lastClientTime = Prefs.getLongPref("ls_video_client");
                    // elapsed is the time since the last recorded client time; a negative value
                    // means the clock is behind the stored time, so the stamp is reset to now and
                    // nothing is scheduled on this run.
                    final long elapsed = System.currentTimeMillis() - lastClientTime;
                    if (elapsed < 0L) {
                        VideoSdkGlobals.recordVideoClientTime();
                        return;
                    }
                    long delay;
                    // Waits out the rest of an eight-hour window (28800000 ms): after 2 h elapsed
                    // the delay is 6 h, and past 8 h message 9 is sent at once.
                    if (elapsed > 28800000L) {
                        delay = 0L;
                    }
                    else {
                        delay = 28800000L - elapsed;
                    }
                    configFetcher.sendEmptyMessageDelayed(9, delay);
                }
            }
        }.start();
        VideoSdkGlobals.initialized = true;
    }
}
