/*
 * Sets up the shared VideoCache once on a TaskExecutor thread: it picks a video directory under
 * external or internal cache storage and opens a DiskCache there. It also registers
 * VideoLifecycleCallbacks on the Application right away, on the calling thread. After the first
 * setup the initialized flag makes later setup runs do nothing, while each init call still
 * registers another set of callbacks.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.prilatra.ads.DiskCache;

import java.io.File;

public final class VideoCacheInitializer {
    public static boolean initialized;

    public static void init(final Context appContext) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                if (!isInitialized()) {
                    VideoCache cache = VideoCache.getInstance();
                    String dirName = ".ducache" + File.separator + ".dlVideo";
                    cache.context = appContext;
                    File externalDir = null;
                    // External cache is tried only on API 19 or later with mounted storage; an
                    // exception from getExternalCacheDir leaves it null.
                    if (Build.VERSION.SDK_INT >= 19 && "mounted".equals(Environment.getExternalStorageState())) {
                        try {
                            externalDir = appContext.getExternalCacheDir();
                        } catch (Exception e) {}
                    }
                    // Fall back to internal storage when external storage is not writable.
                    File baseDir = externalDir == null || !externalDir.canWrite() ? appContext.getCacheDir() : externalDir;
                    File videoDir = new File(baseDir, dirName);
                    // baseDir stays unset if the directory cannot be created, but opening the
                    // disk cache is still tried.
                    if (videoDir.exists() || videoDir.mkdirs()) {
                        cache.baseDir = videoDir.getAbsolutePath();
                    }
                    // A failure to open the cache is only printed; markInitialized still runs, so
                    // setup is not tried again.
                    try {
                        cache.cache = DiskCache.open(videoDir);
                        cache.cache.listener = cache.cleanupAction;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    markInitialized();
                }
            }
        });

        final Context context = appContext.getApplicationContext();
        // registerActivityLifecycleCallbacks exists only on Application, so any other context type
        // skips registration.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(
                    new VideoLifecycleCallbacks());
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
    public static boolean markInitialized() {
        return initialized = true;
    }

}
