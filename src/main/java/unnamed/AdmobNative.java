/*
 * Wraps one AdMob banner AdView for the ad pipeline: source "admobb", channel 11, its slot id, and
 * the AdView as its real data. The callback set by setMobulaAdListener gets the impression here,
 * and AdmobBAdLoader's listener uses it for the click.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.prilatra.FiDataCallBack;
import com.prilatra.stump.FiAudience;

import java.util.List;

/** A loaded AdMob banner of the "admobb" source (channel 11); its real data is the AdView that BannerView adds. */
public final class AdmobNative extends SdkShownNative {
    public Context context;
    public int sid;
    public AdView adView;
    public FiDataCallBack callback;

    public AdmobNative(Context context, int sid, AdView adView) {
        this.context = context;
        this.sid = sid;
        this.adView = adView;
    }

    @Override
    public String getAdSource() {
        return "admobb";
    }

    @Override
    public int getAdChannelType() {
        return 11;
    }

    @Override
    public int getSid() {
        return sid;
    }

    @Override
    public Object getRealData() {
        return adView;
    }

    /** The banner has been drawn: its impression. */
    @Override
    public void registerViewForInteraction(View view, List<View> clickViews) {
        // Records this slot as the one being shown; the view arguments are not used.
        FiAudience.mCurShowSid = sid;
        if (callback != null) {
            callback.onDisplayed();
        }
    }

    @Override
    public void setMobulaAdListener(FiDataCallBack callBack) {
        this.callback = callBack;
    }

    @Override
    public void destroy() {
        // Releases the AdView, which is only safe once it is no longer displayed.
        adView.destroy();
    }
}
