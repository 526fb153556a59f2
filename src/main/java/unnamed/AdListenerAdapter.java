/*
 * Passes the ad library's native ad callbacks on to a MulisAdGroup. Loaded items go into the
 * group's loadedAds list. Click, display and dismiss events reach the group's adListener when one
 * is set. Errors are counted on the group, and one error is reported only after every configured
 * source has failed with nothing loaded.
 */
package unnamed;

import com.prilatra.FiListener;
import com.prilatra.FiNative;
import com.prilatra.SfError;

public final class AdListenerAdapter extends FiListener {
    public final MulisAdGroup loader;

    public AdListenerAdapter(MulisAdGroup loader) {
        this.loader = loader;
    }

    @Override
    public void onLoaded(FiNative adItem) {
        loader.loadedAds.add(adItem);
        if (loader.adListener != null) {
            loader.adListener.onAdLoaded();
        }
    }

    @Override
    public void onError(FiNative fiNative, SfError adError) {
        loader.failedCount++;

        // Example: with three sources, the third failure with no loaded ads reports the error and
        // resets the count to 0. With no listener, the count is not reset and keeps growing.
        if (loader.failedCount >= loader.adSources.size() && !loader.hasLoadedAds()) {
            if (loader.adListener != null) {
                loader.adListener.onAdError(adError.getErrorCode());
                loader.failedCount = 0;
            }
        }
    }

    @Override
    public void onClick(FiNative adItem) {
        if (loader.adListener != null) loader.adListener.onAdClicked();
    }

    @Override
    public void onDismissed(FiNative adItem) {
        super.onDismissed(adItem);
        if (loader.adListener != null) loader.adListener.onAdDismissed();
    }

    @Override
    public void onDisplayed(FiNative adItem) {
        super.onDisplayed(adItem);
        if (loader.adListener != null) loader.adListener.onAdDisplayed();
    }
}
