/*
 * Wraps a loaded AdMob InterstitialAd as a Native. Its identity getters report the "admobis"
 * source, channel 14 and the slot. Registering a view ignores the view and click list. Instead it
 * records the slot in FiAudience.mCurShowSid, shows the interstitial full screen and dispatches an
 * interstitial event on EventBus.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.prilatra.FiDataCallBack;
import com.prilatra.Type;
import com.prilatra.stump.FiAudience;

import java.util.List;

/** A loaded AdMob interstitial of the "admobis" source (channel 14); registering a view shows it full screen. */
public final class AdItem extends SdkShownNative {
    public Context context;
    public int sid;
    public InterstitialAd interstitialAd;
    public AdmobLoader loader;
    public FiDataCallBack callback;
    /** Simple name of the mediation adapter that served the ad, such as "AdMobAdapter". */
    public String adapterName;

    public AdItem(Context context, int sid, InterstitialAd interstitialAd, AdmobLoader loader) {
        this.context = context;
        this.sid = sid;
        this.interstitialAd = interstitialAd;
        this.loader = loader;
        // String.valueOf turns a null adapter name into "null". Cutting after the last dot gives
        // "AdMobAdapter" from "com.google.ads.mediation.admob.AdMobAdapter"; with no dot,
        // lastIndexOf gives -1 and the whole name is kept.
        String name = String.valueOf(interstitialAd.getMediationAdapterClassName());
        this.adapterName = name.substring(name.lastIndexOf('.') + 1);
    }

    public boolean isValid() {
        // Validity is read live from the SDK's loaded state, not from anything stored in this
        // wrapper.
        return interstitialAd.isLoaded();
    }

    @Override
    public String getAdSource() {
        return "admobis";
    }

    @Override
    public int getAdChannelType() {
        return 14;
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
        // The slot is recorded before show is called, so code that reads mCurShowSid once the
        // interstitial opens finds this ad's slot.
        FiAudience.mCurShowSid = sid;
        interstitialAd.show();
        // 65282 is the EventBus event id, and the payload is the interstitial type's name.
        EventBus.instance.dispatch(65282, Type.INTERSITIAL.getName());
    }

    @Override
    public void setMobulaAdListener(FiDataCallBack callBack) {
        this.callback = callBack;
    }
}
