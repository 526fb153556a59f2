/*
 * Keeps ready AdMob banners of one placement, one by default, for the "admobb" source. Each load
 * makes a new AdView with the next unit id of the slot's list, in turn. The AdView's listener
 * queues the wrapping AdmobNative on success, reports loaded, failed or timed out to the provider,
 * and turns leaving the app into a click. Queued banners are not checked for age, and pop hands
 * them out in arrival order.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.prilatra.entity.strategy.Native;
import com.prilatra.stump.FiAudience;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** The "admobb" source: one AdMob banner of the placement's banner ids (in turn), loaded ahead of its show. */
public class AdmobBAdLoader extends AdCacheEntry<Native> {
    /**
     * One banner is cached unless setPriority raises the limit.
     */
    public int count = 1;
    /**
     * Grows by one on each request, so with three ids the requests use indexes 0, 1, 2, 0 and so
     * on.
     */
    public int rotationIndex;
    public final List<AdmobNative> ads = Collections.synchronizedList(new LinkedList<AdmobNative>());
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (provider != null) {
                provider.onTimeout("admobb", preload);
            }
        }
    };

    public AdmobBAdLoader(Context context, int slotId, long timeout) {
        super(context, slotId, timeout);
    }

    @Override
    public void load() {
        if (loading || size() >= count || !AdUtils.isNetworkAvailable(context)) {
            return;
        }
        List<String> ids = AdConfigManager.getInstance(context).ambIds.get(slotId);
        // A missing or empty id list gives an empty unit id.
        String unitId = ids == null || ids.isEmpty() ? "" : ids.get(rotationIndex++ % ids.size());
        loading = requested = true;
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(unitId);
        // The shared callback goes on the wrapper, where the listener below reads it for clicks.
        final AdmobNative ad = new AdmobNative(context, slotId, adView);
        ad.setMobulaAdListener(callback);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A refresh of a banner already shown loads again in its place: not a new ad.
                if (adView.getParent() != null) {
                    return;
                }
                // The timeout is cancelled only for a banner not yet shown; the guard above
                // returns before this.
                handler.removeCallbacks(timeoutTask);
                ads.add(ad);
                loading = false;
                failed = false;
                if (provider != null) {
                    provider.onLoaded("admobb", preload);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                handler.removeCallbacks(timeoutTask);
                loading = false;
                failed = true;
                if (provider != null) {
                    provider.onFailed("admobb", preload);
                }
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the app after a tap counts as the ad's click, reported through the
                // wrapper's callback.
                if (ad.callback != null) {
                    ad.callback.onClick();
                }
            }
        });
        // Posted before loadAd so an immediate callback can remove it.
        handler.postDelayed(timeoutTask, timeout);
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!TextUtils.isEmpty(FiAudience.getAdmobTestDeviceId())) {
            builder.addTestDevice(FiAudience.getAdmobTestDeviceId());
        }
        adView.loadAd(builder.build());
    }

    @Override
    public void setPriority(int count) {
        this.count = count;
    }

    @Override
    public int size() {
        // Unlike the native loaders, nothing is pruned: a banner stays until it is popped or
        // cleared.
        return ads.size();
    }

    @Override
    public void clear() {
        ads.clear();
    }

    @Override
    public Native pop() {
        synchronized (ads) {
            // The lock keeps the empty check and the removal together; an empty list gives null.
            return ads.isEmpty() ? null : ads.remove(0);
        }
    }
}
