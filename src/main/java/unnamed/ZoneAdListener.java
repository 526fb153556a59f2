/*
 * Forwards AppLovin answers for a zone id request to AdPreloader's onAdReceived and onLoadFailed,
 * the same handlers DefaultAdListener uses, so both kinds of request count toward one batch.
 */
package unnamed;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

public final class ZoneAdListener implements AppLovinAdLoadListener {
    public final AdPreloader preloader;

    public ZoneAdListener(AdPreloader preloader) {
        this.preloader = preloader;
    }

    @Override
    public final void adReceived(AppLovinAd appLovinAd) {
        AdPreloader.onAdReceived(preloader, appLovinAd);
    }

    @Override
    public final void failedToReceiveAd(int errCode) {
        AdPreloader.onLoadFailed(preloader,errCode);
    }
}
