/*
 * Holds the image display settings, filled in through the Builder's chained setters. An unset
 * field stays null or false, so an empty Builder gives no placeholders and no caching.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/** How ImageFetcher shows and caches an image: placeholders while loading and on failure, memory and disk caching. */
public class DisplayOptions {
    public Drawable imageOnLoading;
    public Drawable imageOnFail;
    public boolean cacheInMemory;
    public boolean cacheOnDisk;

    /** Builds DisplayOptions. */
    public static class Builder {
        /**
         * build returns this same instance, so a setter called after build, or a second build,
         * changes options that were already handed out.
         */
        public DisplayOptions options = new DisplayOptions();

        public Builder showImageOnLoading(Drawable drawable) {
            options.imageOnLoading = drawable;
            return this;
        }

        public Builder showImageOnFail(Drawable drawable) {
            options.imageOnFail = drawable;
            return this;
        }

        public Builder cacheInMemory(boolean cache) {
            options.cacheInMemory = cache;
            return this;
        }

        public Builder cacheOnDisk(boolean cache) {
            options.cacheOnDisk = cache;
            return this;
        }

        public DisplayOptions build() {
            return options;
        }
    }
}
