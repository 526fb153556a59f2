/*
 * Loads Vungle interstitials one request at a time, picking placement ids in turn from the slot's
 * configured list, and keeps the loaded ones in a synchronized list until they are popped. Each
 * success, error or timeout is reported to provider with the source name and the preload flag.
 * size drops the ads Vungle can no longer play, so both the count limit and pop see only playable
 * ones.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.prilatra.FiDataCallBack;
import com.prilatra.Type;
import com.prilatra.entity.strategy.Native;
import com.prilatra.stump.FiAudience;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** The "vungleis" source: Vungle interstitials of the placement's vungleis ids (in turn), up to a count. */
public class VungleIsAdLoader extends AdCacheEntry<Native> {
    public Activity activity;
    /**
     * Target number of ready ads; load stops once size reaches it. setPriority changes it.
     */
    public int count = 1;
    /**
     * Used modulo the id count. With ids [a, b, c], successive loads ask for a, b, c, a.
     */
    public int rotationIndex;
    public final List<VungleAd> ads = Collections.synchronizedList(new LinkedList<VungleAd>());
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Does not clear loading; only a later Vungle callback does.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (provider != null) {
                provider.onTimeout("vungleis", preload);
            }
        }
    };

    public VungleIsAdLoader(Activity activity, int slotId, long timeout) {
        super(activity, slotId, timeout);
        this.activity = activity;
    }

    @Override
    public void load() {
        // Returns early if a load is running, if enough ads are ready (size prunes expired ones
        // first) or if there is no network.
        if (loading || size() >= count || !AdUtils.isNetworkAvailable(context)) {
            return;
        }
        List<String> ids = AdConfigManager.getInstance(context).vungleIsIds.get(slotId);
        String placement = ids == null || ids.isEmpty() ? "" : ids.get(rotationIndex++ % ids.size());
        // Set before the request starts, so a second load call made meanwhile returns early.
        loading = requested = true;
        handler.postDelayed(timeoutTask, timeout);
        Vungle.loadAd(placement, new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
                // Cancels the timeout first, so provider does not also hear a timeout after this
                // success.
                handler.removeCallbacks(timeoutTask);
                VungleAd ad = new VungleAd(placementId);
                // Copies the loader's current callback into the ad at load time;
                // setMobulaAdListener on the ad can replace it later.
                ad.setMobulaAdListener(callback);
                ads.add(ad);
                loading = false;
                // A success clears failed left by an earlier error.
                failed = false;
                if (provider != null) {
                    provider.onLoaded("vungleis", preload);
                }
            }

            @Override
            public void onError(String placementId, Throwable exception) {
                handler.removeCallbacks(timeoutTask);
                loading = false;
                failed = true;
                if (provider != null) {
                    provider.onFailed("vungleis", preload);
                }
            }
        });
    }

    @Override
    public void setPriority(int count) {
        this.count = count;
    }

    /** Drops the ads Vungle can no longer play and counts the rest. */
    @Override
    public int size() {
        // Holds the lock over the whole scan, so no add or pop interleaves with the removals.
        synchronized (ads) {
            for (int i = ads.size() - 1; i >= 0; i--) {
                // Walks backwards so that removing at i does not shift the entries still to be
                // checked.
                if (!Vungle.canPlayAd(ads.get(i).placementId)) {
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
            // size() prunes first, so the head returned is playable at that moment; the lock is
            // reentrant, so the nested lock in size() does not block.
            return size() > 0 ? ads.remove(0) : null;
        }
    }

    /** A loaded Vungle placement (channel 35); registering a view plays it. */
    public final class VungleAd extends SdkShownNative {
        public String placementId;
        public FiDataCallBack callback;

        public VungleAd(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public String getAdSource() {
            return "vungleis";
        }

        @Override
        public int getAdChannelType() {
            return 35;
        }

        @Override
        public int getSid() {
            // Reads the outer loader's slotId, so each ad reports the slot that loaded it.
            return slotId;
        }

        @Override
        public Object getRealData() {
            return placementId;
        }

        @Override
        public void registerViewForInteraction(View view, List<View> clickViews) {
            FiAudience.mCurShowSid = slotId;
            Vungle.playAd(placementId, null, new PlayAdCallback() {
                @Override
                public void onAdStart(String id) {
                    if (callback != null) {
                        callback.onDisplayed();
                    }
                }

                @Override
                public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                    if (callback != null) {
                        // A CTA click is reported only when play ends, just before the dismissal.
                        if (isCTAClicked) {
                            callback.onClick();
                        }
                        callback.onDismissed();
                    }
                }

                @Override
                public void onError(String id, Throwable exception) {
                }
            });
            // Dispatched right after playAd is called, not when Vungle confirms the start.
            EventBus.instance.dispatch(65282, Type.INTERSITIAL.getName());
        }

        @Override
        public void setMobulaAdListener(FiDataCallBack callBack) {
            this.callback = callBack;
        }
    }
}
