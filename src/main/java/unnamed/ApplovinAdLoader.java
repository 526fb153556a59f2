/*
 * Loads AppLovin ads of one placement into an in-memory list and keeps at most count of them. A
 * single listener serves every request: each received ad is wrapped in an
 * AppLovinInterstitialNative with the shared callback and appended. Each outcome (loaded, failed
 * or timed out) goes to the provider under "applovin". size prunes ads that are no longer fresh,
 * and pop returns the ad added first.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.prilatra.entity.strategy.Native;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** The "applovin" source: AppLovin ads of the placement's zone (or the default zone), up to a count. */
public class ApplovinAdLoader extends AdCacheEntry<Native> {
    public int count;
    public final List<AppLovinInterstitialNative> ads = Collections.synchronizedList(new LinkedList<AppLovinInterstitialNative>());
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (provider != null) {
                provider.onTimeout("applovin", preload);
            }
        }
    };

    /**
     * One listener for all requests, so a reply always clears the loader-wide loading flag and
     * timeout.
     */
    public AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            AppLovinInterstitialNative item = new AppLovinInterstitialNative(context, slotId, ad);
            item.setMobulaAdListener(callback);
            ads.add(item);
            handler.removeCallbacks(timeoutTask);
            loading = false;
            failed = false;
            if (provider != null) {
                provider.onLoaded("applovin", preload);
            }
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            handler.removeCallbacks(timeoutTask);
            loading = false;
            failed = true;
            if (provider != null) {
                provider.onFailed("applovin", preload);
            }
        }
    };

    public ApplovinAdLoader(Context context, int slotId, long timeout, int count) {
        super(context, slotId, timeout);
        this.count = count;
    }

    @Override
    public void load() {
        // Only one request at a time; stale ads are pruned by size() before the limit check, and
        // nothing is requested offline.
        if (loading || size() >= count || !AdUtils.isNetworkAvailable(context)) {
            return;
        }
        loading = requested = true;
        // Posted before the request so a fast reply can still remove it.
        handler.postDelayed(timeoutTask, timeout);
        AppLovinAdService service = AppLovinSdk.getInstance(context).getAdService();
        String zone = AdConfigManager.getInstance(context).applovinIds.get(slotId);
        // A slot without a zone (null or empty) asks for the next interstitial-size ad; otherwise
        // the zone's next ad is requested.
        if (TextUtils.isEmpty(zone)) {
            service.loadNextAd(AppLovinAdSize.INTERSTITIAL, loadListener);
        } else {
            service.loadNextAdForZoneId(zone, loadListener);
        }
    }

    @Override
    public void setPriority(int count) {
        this.count = count;
    }

    /** Drops the stale ads and counts the rest. */
    @Override
    public int size() {
        synchronized (ads) {
            // Backwards, so each removal leaves the indexes still to visit in place.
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
            // size() reenters the same lock and prunes first, so a stale ad is never returned.
            return size() > 0 ? ads.remove(0) : null;
        }
    }
}
