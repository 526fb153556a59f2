/*
 * Wraps another BitmapCache and passes get, getKeys and remove through unchanged. put first
 * searches the stored keys with the given comparator and removes the first key that compares equal
 * to the new one before storing. Keys that the comparator treats as the same therefore replace
 * each other instead of piling up.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

public class KeyedBitmapCache implements BitmapCache {
    public final BitmapCache delegate;
    public final Comparator<String> keyComparator;

    public KeyedBitmapCache(BitmapCache delegate, Comparator<String> keyComparator) {
        this.delegate = delegate;
        this.keyComparator = keyComparator;
    }

    @Override
    public Bitmap get(String key) {
        return this.delegate.get(key);
    }

    @Override
    public Collection<String> getKeys() {
        return this.delegate.getKeys();
    }

    @Override
    public boolean put(String key, Bitmap bitmap) {
        // The scan, removal and put run under the delegate's lock, so two puts of matching keys
        // cannot both insert.
        synchronized(this.delegate) {
            String existingKey = null;
            // Only the key is recorded during the scan; removing it after the loop avoids changing
            // the key collection while it is being iterated.
            Iterator<String> iterator = this.delegate.getKeys().iterator();

            while(iterator.hasNext()) {
                String candidate = iterator.next();
                int result = this.keyComparator.compare(key, candidate);
                // Stops at the first match, so only one equivalent key is removed even if the
                // delegate already held several.
                if(result == 0) {
                    existingKey = candidate;
                    break;
                }
            }

            if(existingKey != null) {
                this.delegate.remove(existingKey);
            }

            // The result is whatever the delegate's put returns.
            return this.delegate.put(key, bitmap);
        }
    }

    @Override
    public Bitmap remove(String key) {
        return this.delegate.remove(key);
    }
}
