/*
 * Handles the ad SDK's callbacks for one Interstitial created by MainActivity.loadFiInterstitial.
 * Dismissal and a failed show both drop the interstitial from the activity's map and tell the page
 * the outcome on the UI thread. Only dismissal schedules a fresh load, 2000 ms later and without
 * notifying the page.
 */
package com.prilarel.minigame;

import com.prilatra.InterstitialListener;

import unnamed.AppLog;

public class InterstitialAdListener implements InterstitialListener {
    public InterstitialAdListener(MainActivity activity, String adId) {
        this.activity = activity;
        this.adId = adId;
    }

    public final MainActivity activity;
    public final String adId;

    @Override
    public void onClicked() {
        AppLog.log("Fi interstitial onClicked ---> ");
    }

    @Override
    public void onDismissed() {
        AppLog.log("Fi interstitial onDismissed ---> ");
        // Removing the entry first lets the delayed reload pass loadFiInterstitial's containsKey
        // check and create a new interstitial.
        MainActivity.getInterstitialMap(activity).remove(adId);
        activity.runOnUiThread(new NotifyInterstitialDismissedRunnable(this));

        // reload
        final long reloadDelay = 2000;
        MainActivity.getHandler(activity).postDelayed(new ReloadInterstitialRunnable(this), reloadDelay);
    }

    @Override
    public void onPresent() {
        AppLog.log("Fi interstitial onPresent ---> ");
    }

    @Override
    public void onShowFail(int code) {
        AppLog.log("Fi interstitial onAdFail ---> " + code);
        // After a failed show, the id stays out of the map until loadFiInterstitial is called for
        // it again.
        MainActivity.getInterstitialMap(activity).remove(adId);
        activity.runOnUiThread(new NotifyInterstitialShowFailedRunnable(this));
    }
}
