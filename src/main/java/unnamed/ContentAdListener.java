/*
 * Does for content ads what the app-install listener does: the loaded ad is wrapped and put into
 * the loader's pending list, and the batch continues.
 */
package unnamed;

import com.google.android.gms.ads.formats.NativeContentAd;

import java.net.HttpURLConnection;

public final class ContentAdListener implements NativeContentAd.OnContentAdLoadedListener {

    public final NativeAdLoader owner;

    public final AdmobNativeAd admobAd;
    /**
     * Remaining batch count; 1 makes handleLoadResult end the load, and larger values queue
     * another request.
     */
    public final int count;

    public ContentAdListener(final NativeAdLoader owner, final AdmobNativeAd nativeAd,
                                final int count) {
        this.owner = owner;
        admobAd = nativeAd;
        this.count = count;
    }

    /*
     * Success case.
     */
    @Override
    public final void onContentAdLoaded(final NativeContentAd nativeContentAd) {
        // Null input is ignored without touching the timeout or calling handleLoadResult.
        if (nativeContentAd == null) {
            return;
        }
        // Setting the holder and adding to the list happen under the list's own lock, the same
        // lock the loader's readers take.
        synchronized (NativeAdLoader.getPendingAds(owner)) {
            admobAd.setAdHolder(new NativeAdWrapper(nativeContentAd));
            NativeAdLoader.getPendingAds(owner).add(admobAd);
        }
        // The timeout is removed before the batch continues, and listeners are told last.
        NativeAdLoader.getHandler(owner).removeMessages(NativeAdLoader.MSG_AD_LOAD_TIMEOUT);
        NativeAdLoader.handleLoadResult(owner, count, HttpURLConnection.HTTP_OK);

        if (NativeAdLoader.getProvider(owner) != null) {
            NativeAdLoader.getProvider(owner).onLoaded("adx", NativeAdLoader.isPreload(owner));
        }
    }
}
