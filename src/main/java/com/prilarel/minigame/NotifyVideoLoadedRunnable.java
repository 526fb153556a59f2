/*
 * Reports a loaded video to the page through the activity's JsBridge. VideoLoadListener posts it
 * from onPlayable when notify is set.
 */
package com.prilarel.minigame;

public class NotifyVideoLoadedRunnable implements Runnable {
    public NotifyVideoLoadedRunnable(VideoLoadListener listener) {
        this.listener = listener;
    }

    public final VideoLoadListener listener;

    @Override
    public void run() {
        MainActivity.getJsBridge(listener.activity).notifyAdLoaded("Fi", true, false);
    }
}
