package unnamed;

/**
 * The streaming media cache of the video SDK; VideoInitTask sets its size at start.
 */
public final class MediaLoader {
    public static final MediaLoader instance = new MediaLoader();
    public MediaLoaderConfig config;

    public static MediaLoader getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier config; the latest call wins.
     */
    public void init(MediaLoaderConfig config) {
        this.config = config;
    }
}
