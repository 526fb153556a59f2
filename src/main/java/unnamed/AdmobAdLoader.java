/*
 * Loads AdMob native ads of one placement into an in-memory list and keeps at most count of them.
 * load runs one request at a time. Each app-install or content ad is wrapped in an AdmobNativeAd,
 * and the outcome (loaded, failed or timed out) goes to the provider under "admob" with the
 * preload flag. size drops ads that are no longer fresh before counting, and pop takes the ad
 * added first; compound steps lock the list itself.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.prilatra.entity.strategy.Native;
import com.prilatra.stump.FiAudience;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** The "admob" source: AdMob app-install or content native ads of the placement's unit, up to a count. */
public class AdmobAdLoader extends AdCacheEntry<Native> {
    /**
     * Upper bound on cached ads: load does nothing once size() reaches it, and setPriority
     * overwrites it.
     */
    public int count;
    /**
     * loaded appends and pop removes from the head, so ads leave in the order they arrived.
     */
    public final List<AdmobNativeAd> ads = Collections.synchronizedList(new LinkedList<AdmobNativeAd>());
    /**
     * Bound to the main looper, so the timeout runs on the main thread whichever thread called
     * load.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (provider != null) {
                // Only reports the timeout; it neither cancels the request nor changes any flag.
                provider.onTimeout("admob", preload);
            }
        }
    };

    public AdmobAdLoader(Context context, int slotId, long timeout, int count) {
        super(context, slotId, timeout);
        this.count = count;
    }

    @Override
    public void load() {
        // size() prunes stale ads before comparing, so they free room for a new request; nothing
        // is requested without a network.
        if (loading || size() >= count || !AdUtils.isNetworkAvailable(context)) {
            return;
        }
        // May be null for a slot without a unit; the builder below then gets an empty string.
        String unitId = AdConfigManager.getInstance(context).amIds.get(slotId);
        // requested stays true afterwards, while loading is cleared by loaded or onLoadFailed.
        loading = requested = true;
        // Made before the request so that both load listeners and the failure callback act on this
        // same wrapper.
        final AdmobNativeAd nativeAd = new AdmobNativeAd(context, slotId);
        nativeAd.setMobulaAdListener(callback);
        // The wrapper is also the AdLoader's ad listener (withAdListener below), and failures
        // reach this eventListener from there.
        nativeAd.eventListener = new AdLoadCallback() {
            @Override
            public void onLoadFailed(int errorCode) {
                handler.removeCallbacks(timeoutTask);
                loading = false;
                failed = true;
                if (provider != null) {
                    provider.onFailed("admob", preload);
                }
            }

            @Override
            public void onAdOpened() {
            }
        };
        AdLoader adLoader = new AdLoader.Builder(context, unitId == null ? "" : unitId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        loaded(nativeAd, new NativeAdWrapper(ad));
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        loaded(nativeAd, new NativeAdWrapper(ad));
                    }
                })
                .withAdListener(nativeAd).build();
        // Posted before loadAd, so a callback that arrives at once can still remove it.
        handler.postDelayed(timeoutTask, timeout);
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!TextUtils.isEmpty(FiAudience.getAdmobTestDeviceId())) {
            builder.addTestDevice(FiAudience.getAdmobTestDeviceId());
        }
        adLoader.loadAd(builder.build());
    }

    /**
     * The wrapper gets the SDK ad and is queued, and only then is the provider told.
     */
    public void loaded(AdmobNativeAd nativeAd, NativeAdWrapper holder) {
        nativeAd.setAdHolder(holder);
        ads.add(nativeAd);
        handler.removeCallbacks(timeoutTask);
        loading = false;
        failed = false;
        if (provider != null) {
            provider.onLoaded("admob", preload);
        }
    }

    @Override
    public void setPriority(int count) {
        this.count = count;
    }

    /** Drops the ads older than an hour and counts the rest. */
    @Override
    public int size() {
        synchronized (ads) {
            // Walks backwards so that removing index i leaves the indexes still to visit in place:
            // [stale, fresh, stale] removes 2, keeps 1, removes 0 and returns 1.
            for (int i = ads.size() - 1; i >= 0; i--) {
                if (!ads.get(i).isFresh()) {
                    ads.remove(i);
                }
            }
            return ads.size();
        }
    }

    @Override
    public void clear() {
        ads.clear();
    }

    @Override
    public Native pop() {
        synchronized (ads) {
            // size() takes the same lock again, which is allowed because Java locks are reentrant,
            // and prunes first. So pop never returns a stale ad, and no other thread can empty the
            // list between the check and remove(0).
            return size() > 0 ? ads.remove(0) : null;
        }
    }
}
