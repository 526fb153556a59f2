package unnamed;

import android.content.Context;

import com.prilatra.IFiController;

/** A placement's controller over the own server's ads only: its DownloadLoader fills and loads. */
public class DLPullController implements IFiController {
    public DownloadLoader loader;

    public DLPullController(Context context, int placementId) {
        // The loader takes the placement's getDawn value from PrefsStore.
        loader = new DownloadLoader(context, placementId, PrefsStore.getInstance(context).getDawn(placementId));
    }

    @Override
    public void fill() {
        // fill and load differ only in the preload flag set before the same load.
        loader.preload = true;
        loader.load();
    }

    @Override
    public void load() {
        loader.preload = false;
        loader.load();
    }

    @Override
    public void destroy() {
        // destroy and clearCache both only clear the loader.
        loader.clear();
    }

    @Override
    public void clearCache() {
        loader.clear();
    }

    /** The own server is its only source, so there is no order to change. */
    @Override
    public void setPriority(String[] priorities) {
    }
}
