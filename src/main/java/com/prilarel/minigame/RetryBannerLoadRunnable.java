package com.prilarel.minigame;

/**
 * Retries a failed banner load, keeping the original position and without notify.
 */
public class RetryBannerLoadRunnable implements Runnable {
    public RetryBannerLoadRunnable(BannerLoadListener listener) {
        this.listener = listener;
    }

    public final BannerLoadListener listener;

    @Override public void run()
    {
        listener.activity.loadFiBanner(listener.adId, listener.top, false);
    }
}
