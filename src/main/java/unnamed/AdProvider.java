package unnamed;

/** Told by an ad cache when its load for a source has loaded, failed or timed out; preload is the entry's flag. */
public interface AdProvider {
    /**
     * The loaders keep their request running on timeout, so onLoaded or onFailed may still follow
     * an onTimeout.
     */
    void onLoaded(String source, boolean preload);

    void onFailed(String source, boolean preload);

    void onTimeout(String source, boolean preload);
}
