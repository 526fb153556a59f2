/*
 * Holds one loaded Ad Manager interstitial together with its slot and the loader that produced it.
 * Freshness comes straight from the SDK's isLoaded. Showing happens in registerViewForInteraction,
 * which ignores the view arguments and broadcasts an interstitial event on EventBus.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.prilatra.FiDataCallBack;
import com.prilatra.Type;
import com.prilatra.stump.FiAudience;

import java.util.List;

/** A loaded Ad Manager interstitial of the "adxis" source (channel 28); registering a view shows it full screen. */
public final class AdxisNativeAd extends SdkShownNative {
    public Context context;
    public int sid;
    public PublisherInterstitialAd interstitialAd;
    public InterstitialAdLoader loader;
    public FiDataCallBack dataCallBack;

    public AdxisNativeAd(Context context, int sid, PublisherInterstitialAd interstitialAd, InterstitialAdLoader loader) {
        this.context = context;
        this.sid = sid;
        this.interstitialAd = interstitialAd;
        this.loader = loader;
    }

    /** True while the ad is loaded and not yet shown. */
    public boolean isFresh() {
        return interstitialAd.isLoaded();
    }

    @Override
    public String getAdSource() {
        return "adxis";
    }

    @Override
    public int getAdChannelType() {
        return 28;
    }

    @Override
    public int getSid() {
        return sid;
    }

    @Override
    public Object getRealData() {
        return interstitialAd;
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickViews) {
        // The slot is recorded before show. The broadcast of event 65282 with the interstitial
        // type name follows regardless of what show does.
        FiAudience.mCurShowSid = sid;
        interstitialAd.show();
        EventBus.instance.dispatch(65282, Type.INTERSITIAL.getName());
    }

    @Override
    public void setMobulaAdListener(FiDataCallBack callBack) {
        // Only stored; nothing in this class calls it.
        this.dataCallBack = callBack;
    }
}
