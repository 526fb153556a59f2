/*
 * Image loading listener whose four callbacks do nothing. The loader passed to the constructor is
 * not stored, so InterstitialLoader can start image loads without handling any result.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

public final class NoOpImageListener implements ImageLoadingListener {
    public NoOpImageListener(InterstitialLoader loader) {}

    @Override
    public final void onLoadingStarted(String s, View view) {}

    @Override
    public final void onLoadingFailed(String s, View view, FailReason failReason) {}

    @Override
    public final void onLoadingComplete(String s, View view, Bitmap loadedImage) {}

    @Override
    public final void onLoadingCancelled(String s, View view) {}
}
