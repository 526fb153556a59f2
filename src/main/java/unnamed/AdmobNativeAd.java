/*
 * Adapts a loaded AdMob native ad to the Native interface. The ad is held in a NativeAdWrapper as
 * either a content ad or an app-install ad. Each getter first checks hasAd, then branches on which
 * of the two kinds the wrapper holds and reads the matching field; with no ad it returns null,
 * zero or a fixed value. As an AdListener it forwards load failures to eventListener and ad opens
 * to both dataCallback and eventListener, while the loaded, closed and left-application callbacks
 * do nothing. setAdHolder must be called after a load before hasAd or isFresh can report the ad.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.prilatra.FiDataCallBack;
import com.prilatra.entity.strategy.Native;
import com.prilatra.entity.video.FiVideoController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;
import java.util.UUID;

public final class AdmobNativeAd extends AdListener implements Native {
    /**
     * Stored as the application context, so this object keeps no reference to a caller's Activity.
     */
    public Context appContext;
    public int sid;
    /**
     * May be null; onAdFailedToLoad and onAdOpened check it before each use.
     */
    public AdLoadCallback eventListener;
    public long loadTime;
    /**
     * Null until setAdHolder is called; hasAd tests only this field.
     */
    public NativeAdWrapper adHolder;
    public FiDataCallBack dataCallback;

    public AdmobNativeAd(Context context, int sid) {
        this.appContext = context.getApplicationContext();
        this.sid = sid;
    }

    /**
     * Passing null makes hasAd false but still resets loadTime.
     */
    public final void setAdHolder(NativeAdWrapper holder) {
        this.adHolder = holder;
        // The load time is taken when the holder is set, which is what isFresh measures against.
        this.loadTime = System.currentTimeMillis();
    }

    // true while the ad was loaded less than an hour ago
    public final boolean isFresh() {
        // If setAdHolder was never called, loadTime is 0, so the interval is the whole current
        // epoch time and the result is false.
        long interval = System.currentTimeMillis() - this.loadTime;
        // Returns true only for 0 <= interval < 3600000 ms; for example, loaded 59 minutes ago
        // gives true and loaded 61 minutes ago gives false.
        return (interval >= 0 && interval < 3600000);
    }

    public final boolean hasAd() {
        return (this.adHolder != null);
    }

    /**
     * Both registerViewForInteraction overloads call this, so each registration reports one
     * impression for the stored slot id.
     */
    public final void reportImpression() {
        AdEvents.showAdx(this.appContext, this.sid);
    }

    /**
     * Destroys whichever of the two wrapped ads is non-null, but adHolder stays set, so hasAd
     * still returns true afterwards.
     */
    public final void destroy() {
        if (hasAd()) {
            NativeAdWrapper wp = this.adHolder;
            if (wp.contentAd != null) {
                wp.contentAd.destroy();
            }
            if (wp.appInstallAd != null)
                wp.appInstallAd.destroy();
        }
    }

    /**
     * String.valueOf turns a null body into the text "null" rather than null; an app-install ad is
     * checked before a content ad.
     */
    public final String getAdBody() {
        if (!hasAd())
            return null;
        NativeAdWrapper wp = this.adHolder;
        if (wp.isAppInstallAd()) {
            return String.valueOf(wp.appInstallAd.getBody());
        }
        if (wp.isContentAd()) {
            return String.valueOf(wp.contentAd.getBody());
        }
        return null;
    }

    /**
     * Same branching as getAdBody, so a missing call-to-action also comes back as the text "null".
     */
    public final String getAdCallToAction() {
        if (!hasAd())
            return null;
        NativeAdWrapper wp = this.adHolder;
        if (wp.isAppInstallAd()) {
            return String.valueOf(wp.appInstallAd.getCallToAction());
        }
        if (wp.isContentAd()) {
            return String.valueOf(wp.contentAd.getCallToAction());
        }
        return null;
    }

    /**
     * Returns 25 for a content ad, 24 for any other held ad, including one that is neither kind,
     * and 13 when no ad is set.
     */
    public final int getAdChannelType() {
        if (hasAd()) {
            if (this.adHolder.isContentAd()) {
                return 25;
            }
            return 24;
        }
        return 13;
    }

    /**
     * Takes the URI of the first image; an app-install ad with no images returns null without
     * trying the content branch.
     */
    public final String getAdCoverImageUrl() {
        if (!hasAd())
            return null;
        NativeAdWrapper w = this.adHolder;
        if (w.isAppInstallAd()) {
            List<NativeAd.Image> images = w.appInstallAd.getImages();
            if (images != null && images.size() > 0)
                return images.get(0).getUri().toString();
            return null;
        }
        if (w.isContentAd()) {
            List<NativeAd.Image> images = w.contentAd.getImages();
            if (images != null && images.size() > 0)
                return images.get(0).getUri().toString();
        }
        return null;
    }

    /**
     * An app-install ad uses only its icon, while a content ad falls back from its logo to its
     * first image when it has no logo.
     */
    public final String getAdIconUrl() {
        if (!hasAd()) {
            return null;
        }
        NativeAdWrapper w = this.adHolder;
        if (w.isAppInstallAd()) {
            NativeAd.Image image = w.appInstallAd.getIcon();
            if (image != null)
                return image.getUri().toString();
            return null;
        }
        if (w.isContentAd()) {
            NativeAd.Image logo = w.contentAd.getLogo();
            if (logo != null)
                return logo.getUri().toString();
            List<NativeAd.Image> images = w.contentAd.getImages();
            if (images != null && images.size() > 0) {
                return images.get(0).getUri().toString();
            }
        }
        return null;
    }

    public final String getAdSocialContext() {
        return null;
    }

    public final String getAdSource() {
        return "adx";
    }

    /**
     * An app-install ad with a rating returns that rating as a float. A content ad, or an
     * app-install ad without a rating, gets 4.5, while no ad gives 0.
     */
    public final float getAdStarRating() {
        Double rating;
        if (!hasAd())
            return 0.0F;
        NativeAdWrapper w = this.adHolder;
        if (w.isAppInstallAd() && (rating = w.appInstallAd.getStarRating()) != null)
            return (float) (rating + 0.0D);
        return 4.5F;
    }

    /**
     * Headline follows the same order and String.valueOf rule as getAdBody.
     */
    public final String getAdTitle() {
        if (!hasAd()) {
            return null;
        }
        NativeAdWrapper w = this.adHolder;
        if (w.isAppInstallAd()) {
            return String.valueOf(w.appInstallAd.getHeadline());
        }
        if (w.isContentAd()) {
            return String.valueOf(w.contentAd.getHeadline());
        }
        return null;
    }

    /**
     * Returns 1 for app-install, 0 for content, -2 with no ad and -10 for a wrapper holding
     * neither kind.
     */
    public final int getAdmobAdType() {
        if (!hasAd()) {
            return -2;
        }
        if (this.adHolder.isAppInstallAd()) {
            return 1;
        }
        if (this.adHolder.isContentAd()) {
            return 0;
        }
        return -10;
    }

    public final String getBrand() {
        return null;
    }

    public final View getCardView() {
        return null;
    }

    public final String getGifUrl() {
        return null;
    }

    /**
     * A new random UUID is made on every call, so two calls on the same ad return different ids.
     */
    public final String getId() {
        if (!hasAd())
            return null;
        return UUID.randomUUID().toString();
    }

    public final String getPkgName() {
        return null;
    }

    /**
     * Returns the underlying SDK ad object of whichever kind is held, or null.
     */
    public final Object getRealData() {
        if (!hasAd()) {
            return null;
        }
        if (this.adHolder.isAppInstallAd()) {
            return this.adHolder.appInstallAd;
        }
        if (this.adHolder.isContentAd()) {
            return this.adHolder.contentAd;
        }
        return null;
    }

    public final int getSid() {
        return this.sid;
    }

    public final String getSourceType() {
        return "adx";
    }

    public final FiVideoController getVideoController() {
        return null;
    }

    public final void onAdClosed() {
    }

    /**
     * The SDK error code is passed through unchanged.
     */
    public final void onAdFailedToLoad(int error) {
        if (this.eventListener != null) {
            this.eventListener.onLoadFailed(error);
        }
    }

    public final void onAdLeftApplication() {
    }

    public final void onAdLoaded() {
    }

    /**
     * dataCallback hears the open as a click before eventListener is told; either may be null.
     */
    public final void onAdOpened() {
        if (this.dataCallback != null) {
            this.dataCallback.onClick();
        }
        if (this.eventListener != null) {
            this.eventListener.onAdOpened();
        }
    }

    public final void registerViewForInteraction(View view) {
        reportImpression();
    }

    public final void registerViewForInteraction(View view, List<View> clickViews) {
        reportImpression();
    }

    /**
     * Sets the callback that onAdOpened reports clicks to.
     */
    public final void setMobulaAdListener(FiDataCallBack callBack) {
        this.dataCallback = callBack;
    }

    public final void unregisterView() {
    }
}
