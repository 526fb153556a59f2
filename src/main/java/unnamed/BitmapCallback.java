/*
 * Interface for delivering a loaded bitmap, its target and a failure reason.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void deliver(Bitmap bitmap, ImageTarget target, FailReason failure);
}
