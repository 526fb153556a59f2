/*
 * Presents an IronSource interstitial through the Native ad interface. Most content getters return
 * null or fixed values, so callers get no title, images or body from it. The work happens in
 * registerViewForInteraction, which records the slot and shows the interstitial for the stored
 * placement if IronSource has one ready; otherwise it only reports the show state. reportClick,
 * reportDisplay and reportDismiss pass those events to the listener set through
 * setMobulaAdListener, and the click and dismiss methods also send their own reports.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.prilatra.FiDataCallBack;
import com.prilatra.Type;
import com.prilatra.entity.strategy.Native;
import com.prilatra.entity.video.FiVideoController;
import com.prilatra.stump.FiAudience;
import com.ironsource.mediationsdk.IronSource;

import java.util.List;

public final class InterstitialNativeAd implements Native {
    public Context context;
    public FiDataCallBack listener;
    public String placement;
    public int slotId;

    public InterstitialNativeAd(Context context, int slotId, String placement) {
        System.currentTimeMillis();
        this.context = context;
        this.slotId = slotId;
        this.placement = placement;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getAdTitle() {
        return null;
    }

    @Override
    public String getAdBody() {
        return null;
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }

    @Override
    public String getAdCallToAction() {
        return null;
    }

    @Override
    public String getAdIconUrl() {
        return null;
    }

    @Override
    public String getAdCoverImageUrl() {
        return null;
    }

    @Override
    public String getGifUrl() {
        return null;
    }

    @Override
    public String getAdSource() {
        // Same fixed value as getSourceType, which identifies this ad type to callers.
        return "isis";
    }

    @Override
    public String getBrand() {
        return null;
    }

    @Override
    public void destroy() {
    }

    @Override
    public String getSourceType() {
        return "isis";
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public int getAdChannelType() {
        return 26;
    }

    @Override
    public void setMobulaAdListener(FiDataCallBack adListener) {
        listener = adListener;
    }

    @Override
    public Object getRealData() {
        return null;
    }

    @Override
    public float getAdStarRating() {
        // A fixed rating, not one read from the ad network.
        return 4.5F;
    }

    @Override
    public int getAdmobAdType() {
        return -1;
    }

    @Override
    public int getSid() {
        return slotId;
    }

    @Override
    public FiVideoController getVideoController() {
        return null;
    }

    @Override
    public View getCardView() {
        return null;
    }

    @Override
    public void registerViewForInteraction(View itemView) {
        // Delegates with no click views; neither overload uses the views it is given.
        registerViewForInteraction(itemView, null);
    }

    @Override
    public void registerViewForInteraction(View itemView, List<View> clickViews) {
        // The shown slot is recorded before the readiness check, so it is set even when nothing is
        // shown.
        FiAudience.mCurShowSid = slotId;
        AdEvents.showIsis(context, slotId);
        if (IronSource.isInterstitialReady()) {
            FiAudience.ironSourceShowSid = slotId;
            // The placement passed to the constructor chooses which interstitial placement is
            // shown.
            IronSource.showInterstitial(placement);
            // Broadcasts the interstitial type name on the event bus after a show is requested.
            EventBus.instance.dispatch(65282, Type.INTERSITIAL.getName());
        } else {
            // When no interstitial is ready, only the show-state report is sent and nothing is
            // displayed.
            AdEvents.reportShowState(context, slotId, "638");
        }
    }

    @Override
    public void unregisterView() {
    }

    public final void reportClick() {
        // The listener is optional; the click report is sent either way.
        if (listener != null) listener.onClick();
        AdEvents.reportTctcIsis(context, slotId);
    }

    public final void reportDisplay() {
        if (listener != null) listener.onDisplayed();
    }

    public final void reportDismiss() {
        if (listener != null) listener.onDismissed();
        // The dismiss report is sent even when no listener is set.
        AdEvents.reportClzIsis(context, slotId);
    }
}
