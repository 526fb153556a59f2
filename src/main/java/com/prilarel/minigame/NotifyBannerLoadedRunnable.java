/*
 * Tells the page through the activity's JsBridge that a banner has loaded. BannerLoadListener
 * posts it to the UI thread when notify is set.
 */
package com.prilarel.minigame;

public class NotifyBannerLoadedRunnable implements Runnable {
    public NotifyBannerLoadedRunnable(BannerLoadListener listener) {
        this.listener = listener;
    }

    public final BannerLoadListener listener;

    @Override public void run()
    {
        MainActivity.getJsBridge(listener.activity).notifyAdLoaded("Fi", true, false);
    }
}
