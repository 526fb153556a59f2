/*
 * An immutable snapshot of its Builder's context and cache size; a Builder whose cacheSize is
 * never set gives 0.
 */
package unnamed;

import android.content.Context;

/**
 * Settings of MediaLoader: the app context and the cache size in bytes.
 */
public final class MediaLoaderConfig {
    public final Context context;
    public final int cacheSize;

    public MediaLoaderConfig(Builder builder) {
        context = builder.context;
        cacheSize = builder.cacheSize;
    }

    public static final class Builder {
        public final Context context;
        public int cacheSize;

        public Builder(Context context) {
            // The application context is kept, so the config does not hold an activity.
            this.context = context.getApplicationContext();
        }

        public Builder cacheSize(int cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public MediaLoaderConfig build() {
            return new MediaLoaderConfig(this);
        }
    }
}
