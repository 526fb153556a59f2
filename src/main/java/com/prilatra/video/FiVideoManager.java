/*
 * Keeps one FiVideo per pid, created as a VideoManager on the application context at the first
 * request and reused afterwards.
 */
package com.prilatra.video;

import android.content.Context;

import com.prilatra.ads.VideoAd;
import com.prilatra.ads.VideoAdLoader;
import com.prilatra.ads.VideoCacheManager;
import com.prilatra.ads.VideoManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FiVideoManager {
    /**
     * Concurrent map so getVideo can read without locking; only creation happens under the map's
     * lock.
     */
    public static final Map<Integer, FiVideo> videos = new ConcurrentHashMap<Integer, FiVideo>();

    /**
     * Double-checked lookup: the second get inside the lock keeps two threads from creating
     * separate instances for the same pid. The application context is kept rather than the passed
     * one, so later calls with another context get the first instance.
     */
    public static FiVideo getVideo(final Context context, final int pid) {
        FiVideo video = videos.get(pid);
        if (video == null) {
            synchronized (videos) {
                video = videos.get(pid);
                if (video == null) {
                    video = new VideoManager(context.getApplicationContext(), pid);
                    videos.put(pid, video);
                }
            }
        }
        return video;
    }

    public static void onPause(final Context context, final int... pids) {
        final VideoCacheManager instance = VideoCacheManager.getInstance();
        if (pids == null || pids.length == 0) {
            for (final Map.Entry<String, VideoAdLoader<VideoAd>> entry : instance.loaders.entrySet()) {
                entry.getValue();
            }
        }
    }

    public static void onResume(final Context context, final int... pids) {
        final VideoCacheManager instance = VideoCacheManager.getInstance();
        if (pids == null || pids.length == 0) {
            for (final Map.Entry<String, VideoAdLoader<VideoAd>> entry : instance.loaders.entrySet()) {
                entry.getValue();
            }
        }
    }
}
