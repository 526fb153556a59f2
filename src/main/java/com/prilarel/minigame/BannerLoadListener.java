/*
 * Receives the ad SDK's callbacks for one BannerView load started by MainActivity.loadFiBanner,
 * keyed by adId. On success it sizes the view, clears the loading flag and stores the view in the
 * activity's banner map, where showFiBanner finds it. On failure it clears the flag and schedules
 * a retry.
 */
package com.prilarel.minigame;

import android.widget.LinearLayout;

import com.prilatra.BannerListener;
import com.prilatra.BannerView;
import com.prilatra.Size;

import unnamed.AppLog;

public class BannerLoadListener implements BannerListener {
    public BannerLoadListener(MainActivity activity, BannerView view, String adId, Boolean notify, boolean top) {
        this.activity = activity;
        this.view = view;
        this.adId = adId;
        this.notify = notify;
        this.top = top;
    }

    public final MainActivity activity;
    public final BannerView view;
    public final String adId;
    public final Boolean notify;
    public final boolean top;

    /**
     * A failed load is not reported to the page. The retry runs loadFiBanner again after 5000 ms
     * with this listener's top and with notify false, so a later success is not reported either.
     */
    @Override public void onError(String msg)
    {
        AppLog.log("Fi banner onError --->"+msg);
        // The flag must be cleared before the retry, because loadFiBanner starts a new load only
        // while the flag is false and no view is stored.
        MainActivity.getLoadingFlags(activity).put(adId, false);

        // retry
        final long retryDelay = 5000;
        MainActivity.getHandler(activity).postDelayed(new RetryBannerLoadRunnable(this), retryDelay);
    }

    @Override public void onLoaded()
    {
        AppLog.log("Fi banner onLoaded --->");

        // The SDK size is converted to pixels for this activity, and the view gets exactly that
        // width and height.
        Size adSize = view.getSize();
        final int widthInPixels = adSize.getWidthInPixels(activity);
        final int heightInPixels = adSize.getHeightInPixels(activity);
        view.setLayoutParams(new LinearLayout.LayoutParams(widthInPixels, heightInPixels));
        // The flag is cleared and the view stored before the page is told, so a loadFiBanner call
        // arriving in between reports the banner as present.
        MainActivity.getLoadingFlags(activity).put(adId, false);
        MainActivity.getBannerMap(activity).put(adId, view);

        // notify is a Boolean that is unboxed here, so it must not be null.
        if(notify){
            activity.runOnUiThread(new NotifyBannerLoadedRunnable(this));
        }
    }

    @Override public void onClick()
    {
    }
}
