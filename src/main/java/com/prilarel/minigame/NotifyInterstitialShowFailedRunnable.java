/*
 * Passes false to the page's interstitial-shown notice through JsBridge. InterstitialAdListener
 * posts it to the UI thread when a show fails.
 */
package com.prilarel.minigame;

public class NotifyInterstitialShowFailedRunnable implements Runnable {
    public NotifyInterstitialShowFailedRunnable(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public final InterstitialAdListener listener;

    @Override
    public void run() {
        MainActivity.getJsBridge(listener.activity).notifyInterstitialShown(false);
    }
}
