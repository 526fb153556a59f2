package com.prilatra.ads;

import android.content.Context;
import android.os.Handler;

/**
 * 视频加载器抽象类
 */
public abstract class VideoAdLoader<T extends VideoAd> {
    /**
     * Slot this loader serves; sendResult tags every status message with it so the manager can
     * route it to the right queue and listener.
     */
    public final int slotId;

    public final Context appContext;

    public VideoConfig config;

    public final String channelName;

    public boolean loading, ready;

    public boolean playing;

    public int retryCount;

    /**
     * default time interval between the consecutive request
     */
    public final long requestIntervalMs;

    public long startDelay;

    public int index;

    public VideoAdLoader(Context context, int slotId, String channelName) {
        this.config = new VideoConfig(-1);
        this.loading = false;
        this.ready = false;
        // Only the application context is kept, so a loader never holds an activity alive.
        this.appContext = context.getApplicationContext();
        this.slotId = slotId;
        // Base gap between requests; retryLoad adds 23000 to it, giving 25000 ms between early
        // retries.
        this.requestIntervalMs = 2000L;//2S
        this.channelName = channelName;
    }

    /**
     * send list ad status back to VideoCacheManager
     * to deal
     *
     * @param code    status code
     * @param payload transfer data object
     */
    public final void sendResult(int code, Object payload) {
        // Drops the result silently when the manager has no handler, so callers get no error.
        Handler hdl = VideoCacheManager.getInstance().managerHandler;
        if (hdl == null) return;
        StatusResult res = new StatusResult(slotId, channelName, payload);
        hdl.obtainMessage(code, res).sendToTarget();
    }

    /**
     * start retry in delayMs
     *
     * @param delayMs
     */
    public abstract void scheduleLoad(long delayMs);

    public abstract void applyConfig(final Context context, final VideoConfig config);

    //是否有准备好的视频
    public final boolean isReady() {
        return ready;
    }

    public int maxRetries() {
        return 2;
    }

    /**
     * start loading ads for this channel
     */
    public abstract void startLoad();

    /**
     * The first maxRetries() failures retry after 25 s each; after that every retry waits 1500 s
     * (25 minutes) and retryCount stops growing.
     */
    public final void retryLoad() {
        if (retryCount < maxRetries()) {
            scheduleLoad(requestIntervalMs + 23000);
            retryCount += 1;
        } else {
            scheduleLoad(1500 * 1000L);
        }
    }

}
