/*
 * Serves as the public entry point for the "is" placement, driving the shared InterstitialManager
 * singleton: the constructor initializes it with this object, setListener stores the caller's
 * listener on it, show delegates with the placement, and destroy tears the singleton down. load
 * answers through the manager's callback, with an error when slotId is 0 or the network is down,
 * or onLoaded when data is already ready; otherwise it asks DataLoader to fetch.
 */
package com.zenvono.promo.sf.interstitial;

import android.content.Context;

import com.zenvono.promo.sf.stump.Sf;
import com.prilatra.SfError;

import unnamed.AdUtils;
import unnamed.DataLoader;
import unnamed.InterstitialLoader;
import unnamed.InterstitialManager;

@SuppressWarnings("unused")
public class PromoInterstitial implements Sf {

    public InterstitialManager manager;
    public String placement;

    public PromoInterstitial(Context context) {
        this.placement = "is";
        this.manager = InterstitialManager.getInstance();
        this.manager.init(context, this);
    }

    public void setListener(InterstitialPromoListener listener) {
        manager.listener = listener;
    }

    @Override
    public boolean isReadyToShow() {
        return manager.loader.nextReadyData() != null;
    }

    public void show() {
        manager.show(placement);
    }

    @Override
    public void load() {
        if (manager.slotId == 0) {
            manager.callback.onError(SfError.DL_SID_ZC_ERROR);
            return;
        }
        if (manager.loader.nextReadyData() != null) {
            manager.callback.onLoaded();
            return;
        }
        if (!AdUtils.isNetworkAvailable(manager.context)) {
            manager.callback.onError(SfError.NETWORK_ZC_ERROR);
            return;
        }
        InterstitialLoader loader = manager.loader;
        // When the loader is already marked loaded, nothing is fetched and no callback fires.
        if (!loader.loaded) {
            DataLoader.load(loader.context, loader.placementId, loader);
        }
    }

    @Override
    public void destroy() {
        InterstitialManager.destroyInstance();
    }

}
