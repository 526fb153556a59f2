/*
 * Wraps one loaded Audience Network interstitial with its placement index for the "fbis" source,
 * channel 17. isValid asks the SDK whether the ad is still loaded. registerViewForInteraction
 * shows it and ignores the view arguments, and destroy releases the SDK object.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.facebook.ads.InterstitialAd;
import com.prilatra.FiDataCallBack;
import com.prilatra.Type;
import com.prilatra.stump.FiAudience;

import java.util.List;

/** A loaded Audience Network interstitial of the "fbis" source (channel 17); registering a view shows it. */
public final class CachedAd extends SdkShownNative {
    public Context context;
    public int placementIndex;
    public InterstitialAd interstitialAd;
    public FiDataCallBack callback;

    public CachedAd(Context context, int placementIndex, InterstitialAd interstitialAd) {
        this.context = context;
        this.placementIndex = placementIndex;
        this.interstitialAd = interstitialAd;
    }

    public boolean isValid() {
        // False once the SDK no longer holds a loaded ad, which is how a caller can tell it is
        // usable.
        return interstitialAd.isAdLoaded();
    }

    @Override
    public String getAdSource() {
        return "fbis";
    }

    @Override
    public int getAdChannelType() {
        return 17;
    }

    @Override
    public int getSid() {
        return placementIndex;
    }

    @Override
    public Object getRealData() {
        return interstitialAd;
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickViews) {
        FiAudience.mCurShowSid = placementIndex;
        // The interstitial event is broadcast only when show returns true, that is when the SDK
        // actually showed the ad.
        if (interstitialAd.show()) {
            EventBus.instance.dispatch(65282, Type.INTERSITIAL.getName());
        }
    }

    @Override
    public void setMobulaAdListener(FiDataCallBack callBack) {
        // Only stored; this class never calls it.
        this.callback = callBack;
    }

    @Override
    public void destroy() {
        interstitialAd.destroy();
    }
}
