package unnamed;

import android.graphics.Bitmap;

/** Told by ImageLoader's ImageTask whether the bitmap for a view arrived. */
public interface DisplayCallback {
    /**
     * Receives the bitmap that was loaded for the view.
     */
    void onLoaded(Bitmap bitmap);

    /**
     * Called instead of onLoaded when no bitmap arrived.
     */
    void onLoadFailed();
}
