/*
 * Passes true to the page's interstitial-shown notice through the activity's JsBridge.
 * InterstitialAdListener posts it to the UI thread on dismissal.
 */
package com.prilarel.minigame;

public class NotifyInterstitialDismissedRunnable implements Runnable {
    public NotifyInterstitialDismissedRunnable(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public final InterstitialAdListener listener;

    @Override
    public void run() {
        MainActivity.getJsBridge(listener.activity).notifyInterstitialShown(true);
    }
}
