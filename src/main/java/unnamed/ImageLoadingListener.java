/*
 * Callbacks for the stages of an image load: start, failure with a reason, completion with the
 * decoded bitmap, and cancellation, each given the image URI and its target view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
