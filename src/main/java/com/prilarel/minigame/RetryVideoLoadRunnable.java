/*
 * Retries a video load for the listener's adId with notify false. VideoLoadListener posts it 5000
 * ms after an error on an unplayable video.
 */
package com.prilarel.minigame;

public class RetryVideoLoadRunnable implements Runnable {
    public RetryVideoLoadRunnable(VideoLoadListener listener) {
        this.listener = listener;
    }

    public final VideoLoadListener listener;

    @Override
    public void run() {
       listener.activity.loadFiAd(listener.adId, false);
    }
}
