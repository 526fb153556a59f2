/*
 * Loads a batch of promo entries for one placement and reports readiness to a PromoListener.
 * onResult replaces the list and drops entries whose package is already installed. It then either
 * reports loaded at once, or, when the first remaining entry has a video, starts a cache download
 * whose onCached reports loaded. The volatile downloading flag prevents a second download from
 * this loader while one is running. getReadyData then chooses the entry to show.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.zenvono.promo.sf.stump.Data;
import com.zenvono.promo.sf.stump.Model;
import com.prilatra.SfError;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class InterstitialBatchLoader implements ResultCallback, VideoCache.CacheListener {
    public Context context;
    public List<Data> data = Collections.synchronizedList(new LinkedList<Data>());
    /**
     * Set by onComplete and cleared whenever a new result or error arrives.
     */
    public boolean loaded;
    public int placementId;
    public PromoListener listener;
    public volatile boolean downloading;

    public InterstitialBatchLoader(Context context, int placementId, PromoListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Only the first enabled entry is checked; a video entry counts once its file is in the cache.
     */
    public final Data getReadyData() {
        Iterator<Data> iterator = data.iterator();
        Data cachedData = null;
        while (iterator.hasNext()) {
            Data next = iterator.next();
            if (next.enabled) {
                boolean available;
                if (next.hasVideo) {
                    // The cache first maps the URL to a key. The entry counts only if that key is
                    // non-empty and the cached file still exists.
                    String path = VideoCache.getInstance().findCachedKey(next.videoUrl);
                    available = !TextUtils.isEmpty(path)
                            && VideoCache.getInstance().getCachedFile(path).exists();
                } else {
                    available = !TextUtils.isEmpty(next.iconUrl);
                }
                if (available) {
                    cachedData = next;
                }
                // Stops at the first enabled entry even when it is not available, so later entries
                // are never tried and null is returned.
                break;
            } else {
                // Disabled entries ahead of the first enabled one are removed as a side effect of
                // the lookup.
                iterator.remove();
            }
        }
        return cachedData;
    }

    @Override
    public final void onResult(int code, Object result) {
        Model model = (Model) result;
        loaded = false;
        data.clear();
        data.addAll(model.dataList);
        if (data.isEmpty()) {
            BehaviorReporter.reportDln(context, placementId);
            listener.onAdFailed(SfError.NO_FILL);
        } else {
            Iterator<Data> iterator = data.iterator();
            while (iterator.hasNext()) {
                Data next = iterator.next();
                // Installed apps are reported and removed before deciding. If this empties the
                // list, NO_FILL follows below.
                if (AdUtils.isPackageInstalled(context, next.packageName)) {
                    TkEventReporter.reportIsInstalled(context, next);
                    iterator.remove();
                }
            }

            Iterator<Data> remaining = data.iterator();
            if (remaining.hasNext()) {
                Data next = remaining.next();
                // Only the first remaining entry decides. A video entry waits for onCached, and
                // any other entry reports loaded immediately. If a download is already running, no
                // new one starts and nothing is reported here.
                if (next.hasVideo) {
                    if (!downloading) {
                        VideoCache.getInstance().download(next.videoUrl, this);
                    }
                } else {
                    listener.onAdLoaded();
                }
            } else {
                listener.onAdFailed(SfError.NO_FILL);
            }
        }
    }

    @Override
    public final void onMessage(int code, String message) {
        loaded = false;
        listener.onAdFailed(new SfError(code, message));
    }

    @Override
    public final void onCached(String url) {
        downloading = false;
        Data cachedData = null;

        for (Data d : data) {
            if (TextUtils.equals(d.videoUrl, url)) {
                cachedData = d;
                break;
            }
        }

        if (cachedData != null) {
            cachedData.rewardable = true;
        }

        // Reports loaded even when no entry matches the URL.
        listener.onAdLoaded();
    }

    @Override
    public final void onComplete() {
        loaded = true;
    }

    @Override
    public final void onDownloadStart() {
        downloading = true;
    }

    @Override
    public final void onDownloadFailed() {
        downloading = false;
        listener.onAdFailed(SfError.INTERNAL_ZC_ERROR);
    }
}
