/*
 * Starts one FiNative per pid in its MulisAdGroup, each reporting through an AdListenerAdapter
 * over the group. The group answers back through this loader as its adListener. Load results
 * cancel the posted timeout, update the loading and failed flags and tell the provider. Clicks,
 * dismissals and displays go to the callback. While the group holds loaded ads, size is 1 and pop
 * returns a MulisNative whose view registration opens the multi-ad screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.prilatra.FiDataCallBack;
import com.prilatra.FiNative;
import com.prilatra.SfError;
import com.prilatra.Type;
import com.prilatra.entity.strategy.Native;
import com.prilatra.stump.FiAudience;

import java.util.List;

/**
 * The "mulis" source: loads a FiNative for each of the placement's mulis pids into its MulisAdGroup;
 * once one has loaded, the placement has one ad (channel 33) that shows them all in InterstitialMultipleActivity.
 */
public class MulisAdLoader extends AdCacheEntry<Native> implements AdEventListener {
    public MulisAdGroup adGroup;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // A timeout clears loading and reports to the provider but leaves failed unchanged;
            // loads still in flight can later call onAdLoaded.
            loading = false;
            if (provider != null) {
                provider.onTimeout("mulis", preload);
            }
        }
    };

    public MulisAdLoader(Context context, int slotId, long timeout) {
        super(context, slotId, timeout);
        adGroup = new MulisAdGroup(context, slotId);
        // Makes the group's load and show events arrive at this loader.
        adGroup.adListener = this;
    }

    @Override
    public void load() {
        // Skips when a round is running, when ads are already loaded, or when offline.
        if (loading || size() > 0 || !AdUtils.isNetworkAvailable(context)) {
            return;
        }
        if (adGroup.adSources.isEmpty()) {
            // With no pids configured, the failure is reported at once through onAdError, without
            // posting a timeout.
            onAdError(SfError.NO_FILL.getErrorCode());
            return;
        }
        loading = requested = true;
        // Resets the group's failure count for the new round.
        adGroup.failedCount = 0;
        // The timer is posted before the loads start, so even a callback that comes at once finds
        // it to cancel.
        handler.postDelayed(timeoutTask, timeout);
        for (String pid : adGroup.adSources) {
            // Each pid must be numeric text; parseInt throws on anything else.
            FiNative fiNative = new FiNative(context, Integer.parseInt(pid));
            fiNative.setMobulaAdListener(new AdListenerAdapter(adGroup));
            fiNative.load();
        }
    }

    @Override
    public void setPriority(int count) {
    }

    @Override
    public int size() {
        // 1 however many natives loaded, because they are all shown together as one ad.
        return adGroup.hasLoadedAds() ? 1 : 0;
    }

    @Override
    public void clear() {
        // Clears the ads stored for this slot id in MulisAdGroup.
        MulisAdGroup.clearAdsFor(slotId);
    }

    @Override
    public Native pop() {
        // Each call makes a new wrapper and takes no ads out of the group here.
        return size() > 0 ? new MulisNative() : null;
    }

    @Override
    public void onAdLoaded() {
        // Cancels the pending timeout so it cannot fire after this result.
        handler.removeCallbacks(timeoutTask);
        loading = false;
        failed = false;
        if (provider != null) {
            provider.onLoaded("mulis", preload);
        }
    }

    @Override
    public void onAdError(int errorCode) {
        handler.removeCallbacks(timeoutTask);
        loading = false;
        failed = true;
        if (provider != null) {
            provider.onFailed("mulis", preload);
        }
    }

    @Override
    public void onAdClicked() {
        if (callback != null) {
            callback.onClick();
        }
    }

    @Override
    public void onAdDismissed() {
        if (callback != null) {
            callback.onDismissed();
        }
    }

    @Override
    public void onAdDisplayed() {
        if (callback != null) {
            callback.onDisplayed();
        }
    }

    /** The loaded mulis natives as one ad; registering a view opens their screen. */
    public final class MulisNative extends SdkShownNative {
        @Override
        public String getAdSource() {
            return "mulis";
        }

        @Override
        public int getAdChannelType() {
            return 33;
        }

        @Override
        public int getSid() {
            return slotId;
        }

        @Override
        public Object getRealData() {
            // The real data is the group's list of ads for this slot, not a single SDK object.
            return MulisAdGroup.getAdsFor(slotId);
        }

        @Override
        public void registerViewForInteraction(View view, List<View> clickViews) {
            // Marks this slot as the one being shown, listens on event 65283 with a
            // MulisShowListener over the group, opens the screen for this pid and dispatches event
            // 65282 with the interstitial type name.
            FiAudience.mCurShowSid = slotId;
            EventBus.instance.register(65283, new MulisShowListener(adGroup));
            Intent intent = new Intent().setClassName(context, "com.prilatra.mulnative.InterstitialMultipleActivity");
            intent.putExtra("pid", slotId);
            // Needed because the activity is started from a context that need not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            EventBus.instance.dispatch(65282, Type.INTERSITIAL.getName());
        }

        @Override
        public void setMobulaAdListener(FiDataCallBack callBack) {
        }
    }
}
