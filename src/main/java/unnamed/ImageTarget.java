package unnamed;

/** Where a loaded bitmap goes, as BitmapCallback.deliver receives it. */
public interface ImageTarget {
}
