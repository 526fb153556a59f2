/*
 * Receives a loaded app-install ad for one request of a NativeAdLoader batch. It stores the ad in
 * the loader's pending list, cancels the load timeout, moves the batch on and notifies the
 * provider.
 */
package unnamed;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

import java.net.HttpURLConnection;

public final class AppInstallAdListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {

    public final NativeAdLoader owner;

    public final AdmobNativeAd admobAd;
    /**
     * Requests left in the batch, this one included; handleLoadResult uses it to decide whether to
     * queue another request.
     */
    public final int count;

    public AppInstallAdListener(final NativeAdLoader owner, final AdmobNativeAd nativeAd,
                                final int count) {
        this.owner = owner;
        admobAd = nativeAd;
        this.count = count;
    }

    /*
     * Success case.
     */
    @Override
    public final void onAppInstallAdLoaded(final NativeAppInstallAd nativeAppInstallAd) {
        // A null ad returns early, so nothing is stored and the timeout and batch state stay as
        // they are.
        if (nativeAppInstallAd == null) {
            return;
        }
        // The holder is attached before the ad joins the list, under the same lock that size and
        // takeNativeAd use, so readers never see the ad without it.
        synchronized (NativeAdLoader.getPendingAds(owner)) {
            admobAd.setAdHolder(new NativeAdWrapper(nativeAppInstallAd));
            NativeAdLoader.getPendingAds(owner).add(admobAd);
        }
        // This request's timeout is removed before the next request in the batch is queued, so
        // the next one's timeout stays.
        NativeAdLoader.getHandler(owner).removeMessages(NativeAdLoader.MSG_AD_LOAD_TIMEOUT);
        NativeAdLoader.handleLoadResult(owner, count, HttpURLConnection.HTTP_OK);

        if (NativeAdLoader.getProvider(owner) != null) {
            NativeAdLoader.getProvider(owner).onLoaded("adx", NativeAdLoader.isPreload(owner));
        }
    }
}
