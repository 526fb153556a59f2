/*
 * Declares one operation that maps a bitmap to a transformed bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapTransformer {
    Bitmap transform(Bitmap bitmap);
}
