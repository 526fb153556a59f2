package unnamed;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.prilatra.FiDataCallBack;
import com.prilatra.stump.FiAudience;

import java.util.List;

/** A loaded Ad Manager banner of the "adxb50" source (channel 31); its real data is the banner view. */
public final class BannerAd extends SdkShownNative {
    public Context context;
    public int slotId;
    public PublisherAdView adView;
    public FiDataCallBack adListener;

    public BannerAd(Context context, int slotId, PublisherAdView adView) {
        this.context = context;
        this.slotId = slotId;
        this.adView = adView;
    }

    /** True while the banner view is not shown anywhere yet. */
    public boolean isAvailable() {
        // A view with a parent is already attached, and Android throws when a child with a parent
        // is added again.
        return adView.getParent() == null;
    }

    @Override
    public String getAdSource() {
        return "adxb50";
    }

    @Override
    public int getAdChannelType() {
        return 31;
    }

    @Override
    public int getSid() {
        return slotId;
    }

    @Override
    public Object getRealData() {
        // The caller attaches this view, and from then on isAvailable is false.
        return adView;
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickViews) {
        // The sid is recorded as current before the displayed callback runs.
        FiAudience.mCurShowSid = slotId;
        if (adListener != null) {
            adListener.onDisplayed();
        }
    }

    @Override
    public void setMobulaAdListener(FiDataCallBack callBack) {
        this.adListener = callBack;
    }
}
