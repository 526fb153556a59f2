/*
 * Starts a new interstitial load for the listener's adId without notifying the page.
 * InterstitialAdListener posts it 2000 ms after a dismissal.
 */
package com.prilarel.minigame;

public class ReloadInterstitialRunnable implements Runnable {
    public ReloadInterstitialRunnable(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public final InterstitialAdListener listener;

    @Override
    public void run() {
        listener.activity.loadFiInterstitial(listener.adId, false);
    }
}
