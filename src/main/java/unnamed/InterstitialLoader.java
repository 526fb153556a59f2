/*
 * Loads promo entries for one placement and reports to an InterstitialPithListener. onResult
 * replaces the list and requests each entry's background image through a listener that ignores
 * every callback. It reports loaded right away, without waiting for those images. nextReadyData
 * then hands out entries one at a time, discarding disabled and installed ones as it passes them.
 */
package unnamed;

import android.content.Context;

import com.zenvono.promo.sf.interstitial.InterstitialPithListener;
import com.zenvono.promo.sf.stump.Data;
import com.zenvono.promo.sf.stump.Model;
import com.prilatra.SfError;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class InterstitialLoader implements ResultCallback {
    public Context context;
    public List<Data> data = Collections.synchronizedList(new LinkedList<Data>());
    public boolean loaded;
    public int placementId;
    public InterstitialPithListener listener;

    public InterstitialLoader(Context context, int placementId, InterstitialPithListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Returns the first enabled entry whose app is not installed yet; entries skipped on the way are removed.
     */
    public final Data nextReadyData() {
        Iterator<Data> iterator = data.iterator();
        Data readyData = null;
        while (iterator.hasNext()) {
            Data next = iterator.next();
            if (next.enabled) {
                if (!AdUtils.isPackageInstalled(context, next.packageName)) {
                    readyData = next;
                    break;
                } else {
                    TkEventReporter.reportIsInstalled(context, next);
                }
            }
            // Reached for disabled entries and for installed ones, so both are dropped from the
            // list. The chosen entry stays at the head.
            iterator.remove();
        }
        return readyData;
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
            for (Data item : data) {
                // The loads are only started; NoOpImageListener ignores their outcome.
                ImageFetcher.getInstance(context)
                        .loadImage(item.bkgImageUrl, ImageFetcher.defaultOptions(), new NoOpImageListener(this));
            }
            listener.onAdLoaded();
        }
    }

    @Override
    public final void onMessage(int code, String message) {
        loaded = false;
        listener.onAdFailed(new SfError(code, message));
    }

    @Override
    public final void onComplete() {
        loaded = true;
    }
}
