/*
 * Delegates loading, sizing and clearing to one FacebookNativeLoader. Before each load it copies
 * over the provider and preload flag and picks the next fbid for the slot in round-robin order.
 * pop takes ads one at a time from the loader's shared nativeAds list and attaches this entry's
 * callback.
 */
package unnamed;

import android.content.Context;

import com.prilatra.entity.strategy.Native;

import java.util.List;

/**
 * The "facebook" source of a placement: the ads of a FacebookNativeLoader, for the placement's fbids in turn,
 * handed out one at a time.
 */
public class FacebookAdLoader extends AdCacheEntry<Native> {
    public FacebookNativeLoader listLoader;
    public int rotationIndex;

    public FacebookAdLoader(Context context, int slotId, long timeout, int count) {
        super(context, slotId, timeout);
        listLoader = new FacebookNativeLoader(context, slotId, timeout, count);
    }

    @Override
    public void load() {
        listLoader.provider = provider;
        listLoader.preload = preload;
        List<String> ids = AdConfigManager.getInstance(context).getFbIds(slotId);
        if (!listLoader.loading && ids != null && !ids.isEmpty()) {
            // The id changes only when no load is in flight, so a running request keeps its id;
            // e.g. with ids [a, b], successive loads use a, b, a.
            listLoader.placementId = ids.get(rotationIndex++ % ids.size());
        }
        listLoader.load();
    }

    @Override
    public void setPriority(int count) {
        listLoader.setPriority(count);
    }

    @Override
    public int size() {
        return listLoader.size();
    }

    @Override
    public void clear() {
        listLoader.clear();
    }

    @Override
    public Native pop() {
        Native ad = null;
        synchronized (listLoader.nativeAds) {
            // Null entries are skipped, so pop returns null only when the list runs out.
            while (ad == null && !listLoader.nativeAds.isEmpty()) {
                ad = listLoader.nativeAds.remove(0);
            }
        }
        if (ad != null) {
            // The callback is attached at hand-out time, so clicks and impressions go to whoever
            // popped the ad.
            ad.setMobulaAdListener(callback);
        }
        return ad;
    }
}
