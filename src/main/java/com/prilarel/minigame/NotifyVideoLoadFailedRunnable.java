/*
 * Reports a failed video load to the page through JsBridge. VideoLoadListener posts it only when
 * notify is set and the video is not playable.
 */
package com.prilarel.minigame;

public class NotifyVideoLoadFailedRunnable implements Runnable {
    public NotifyVideoLoadFailedRunnable(VideoLoadListener listener) {
        this.listener = listener;
    }

    public final VideoLoadListener listener;

    @Override
    public void run() {
        MainActivity.getJsBridge(listener.activity).notifyAdLoaded("Fi", false, false);
    }
}
