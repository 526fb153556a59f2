/*
 * Pairs a Unity Ads unit id with the activity to show it in and its placement. isValid asks Unity
 * whether the unit is ready. Registering any view shows the unit and announces an interstitial on
 * the EventBus.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.prilatra.FiDataCallBack;
import com.prilatra.Type;
import com.prilatra.stump.FiAudience;
import com.unity3d.ads.UnityAds;

import java.util.List;

/** A ready Unity Ads placement of the "unityis" source (channel 34); registering a view shows it. */
public final class UnityInterstitialAd extends SdkShownNative {
    public Activity context;
    public int placement;
    public String unitId;
    public FiDataCallBack callback;

    public UnityInterstitialAd(Activity context, int placement, String unitId) {
        this.context = context;
        this.placement = placement;
        this.unitId = unitId;
    }

    public boolean isValid() {
        return UnityAds.isReady(unitId);
    }

    @Override
    public String getAdSource() {
        return "unityis";
    }

    @Override
    public int getAdChannelType() {
        return 34;
    }

    @Override
    public int getSid() {
        return placement;
    }

    @Override
    public Object getRealData() {
        return unitId;
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickViews) {
        // Records this placement as the one showing before the SDK call, so code that reads
        // mCurShowSid during the display sees it.
        FiAudience.mCurShowSid = placement;
        UnityAds.show(context, unitId);
        EventBus.instance.dispatch(65282, Type.INTERSITIAL.getName());
    }

    @Override
    public void setMobulaAdListener(FiDataCallBack callBack) {
        this.callback = callBack;
    }
}
