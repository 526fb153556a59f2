package unnamed;

import android.graphics.Bitmap;

import java.util.Collection;

/** A memory cache of bitmaps by key, as KeyedBitmapCache wraps it. */
public interface BitmapCache {
    Bitmap get(String key);

    Collection<String> getKeys();

    boolean put(String key, Bitmap bitmap);

    Bitmap remove(String key);
}
