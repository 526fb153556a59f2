/*
 * Relays video cache events to an InterstitialBatchLoader. Start and failure toggle its
 * downloading flag. A finished download marks the loader's entry with the same video URL as
 * rewardable. Unlike the loader's own onCached, it never calls the loader's listener.
 */
package unnamed;

import android.text.TextUtils;

import com.zenvono.promo.sf.stump.Data;

public final class CacheCallback implements VideoCache.CacheListener {
    public final InterstitialBatchLoader batchLoader;

    public CacheCallback(InterstitialBatchLoader batchLoader) {
        this.batchLoader = batchLoader;
    }

    @Override
    public final void onCached(String url) {
        batchLoader.downloading = false;
        Data cachedData = null;
        for (Data d : batchLoader.data) {
            if (TextUtils.equals(d.videoUrl, url)) {
                cachedData = d;
                break;
            }
        }

        if (cachedData != null) {
            cachedData.rewardable = true;
        }
    }

    @Override
    public final void onDownloadStart() {
        batchLoader.downloading = true;
    }

    @Override
    public final void onDownloadFailed() {
        batchLoader.downloading = false;
    }
}
