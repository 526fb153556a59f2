/*
 * Presents an Audience Network NativeAd through the Native interface. It registers itself as the
 * ad's listener on construction, so the SDK's click and impression events reach onAdClicked and
 * onLoggingImpression. These forward to the callback given by setMobulaAdListener. Text comes from
 * the SDK ad, while URLs, brand and package come back null and source, rating, channel and AdMob
 * type are fixed values.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.prilatra.FiDataCallBack;
import com.prilatra.entity.strategy.Native;
import com.prilatra.entity.video.FiVideoController;

import java.util.ArrayList;
import java.util.List;

/** An Audience Network native ad as a Native of channel 2; its views are handed to the SDK, which reports their clicks and impression. */
public final class FbNativeAd implements Native, NativeAdListener {
    public NativeAd nativeAd;
    public Context context;
    public String unitId;
    public int sid;
    public FiDataCallBack callback;

    public FbNativeAd(NativeAd nativeAd, Context context, String unitId, int sid) {
        this.nativeAd = nativeAd;
        this.context = context;
        this.unitId = unitId;
        this.sid = sid;
        // Set here so SDK events reach this wrapper from the start, even before a callback is
        // attached.
        nativeAd.setAdListener(this);
    }

    @Override
    public String getAdTitle() {
        return nativeAd.getAdHeadline();
    }

    @Override
    public String getAdBody() {
        return nativeAd.getAdBodyText();
    }

    @Override
    public String getAdCallToAction() {
        return nativeAd.getAdCallToAction();
    }

    @Override
    public String getAdIconUrl() {
        // No image URLs are exposed, so callers can show the icon and cover only through the views
        // given to registerViewForInteraction.
        return null;
    }

    @Override
    public String getAdCoverImageUrl() {
        return null;
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }

    @Override
    public String getAdSource() {
        return "facebook";
    }

    @Override
    public float getAdStarRating() {
        // A fixed rating, the same for every ad, not read from the SDK ad.
        return 4.5f;
    }

    @Override
    public int getAdChannelType() {
        // Channel type 2 marks this as the Facebook channel among Native implementations.
        return 2;
    }

    @Override
    public int getAdmobAdType() {
        // -1, since this is not an AdMob ad.
        return -1;
    }

    @Override
    public String getBrand() {
        return null;
    }

    @Override
    public View getCardView() {
        return null;
    }

    @Override
    public String getGifUrl() {
        return null;
    }

    @Override
    public String getId() {
        return unitId;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public int getSid() {
        return sid;
    }

    @Override
    public String getSourceType() {
        return "facebook";
    }

    @Override
    public Object getRealData() {
        // Exposes the SDK NativeAd for callers that need the SDK object itself.
        return nativeAd;
    }

    @Override
    public FiVideoController getVideoController() {
        return null;
    }

    @Override
    public void registerViewForInteraction(View view) {
        // With one view, that view is both the ad container and the only clickable view.
        List<View> views = new ArrayList<View>();
        views.add(view);
        registerViewForInteraction(view, views);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickViews) {
        MediaView media = null;
        AdIconView icon = null;
        // Picks the media and icon views out of the clickable list; if several of one kind are
        // present the last wins, and if none are present null is passed for that slot.
        for (View v : clickViews) {
            if (v instanceof MediaView) {
                media = (MediaView) v;
            } else if (v instanceof AdIconView) {
                icon = (AdIconView) v;
            }
        }
        nativeAd.registerViewForInteraction(view, media, icon, clickViews);
    }

    @Override
    public void onAdClicked(Ad ad) {
        // With no callback attached yet, the click is dropped.
        if (callback != null) {
            callback.onClick();
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // The SDK decides when the impression counts; this only relays it as a display.
        if (callback != null) {
            callback.onDisplayed();
        }
    }

    @Override
    public void setMobulaAdListener(FiDataCallBack callBack) {
        this.callback = callBack;
    }

    @Override
    public void unregisterView() {
        nativeAd.unregisterView();
    }

    @Override
    public void destroy() {
        // destroy does the same as unregisterView.
        nativeAd.unregisterView();
    }
}
