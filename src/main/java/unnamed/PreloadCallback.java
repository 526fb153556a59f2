package unnamed;

/** Handed to ImageLoader's PreloadTask, which only warms the caches and calls nothing on it. */
public interface PreloadCallback {
}
