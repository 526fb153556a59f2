/*
 * Wraps one AdMob native ad; each constructor sets one field and leaves the other null, so
 * isAppInstallAd and isContentAd tell the format (both false if null was passed).
 */
package unnamed;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/** An AdMob native ad of either format, app-install or content. */
public final class NativeAdWrapper {
    public NativeAppInstallAd appInstallAd;
    public NativeContentAd contentAd;

    public NativeAdWrapper(NativeAppInstallAd appInstallAd) {
        this.appInstallAd = appInstallAd;
    }

    public NativeAdWrapper(NativeContentAd contentAd) {
        this.contentAd = contentAd;
    }

    public boolean isAppInstallAd() {
        return appInstallAd != null;
    }

    public boolean isContentAd() {
        return contentAd != null;
    }
}
