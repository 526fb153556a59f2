package unnamed;

import com.prilatra.ads.CacheDownloader;

/** The promo videos' cache, set up by VideoCacheInitializer: CacheDownloader's download, told to a CacheListener. */
public final class VideoCache extends CacheDownloader {
    public static VideoCache instance = new VideoCache();

    public static VideoCache getInstance() {
        return instance;
    }

    /** Downloads url into the cache (or finds it there); the listener hears the end on the download thread. */
    public void download(final String url, final CacheListener listener) {
        // The start is told on the caller's thread, before the download begins.
        listener.onDownloadStart();
        downloadAsync(url, new DownloadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(String key, int size, boolean isCache) {
                // Reports the url it was asked for, not the cache key, also when the file was
                // already cached.
                listener.onCached(url);
            }

            @Override
            public void onError(Object error) {
                // The error is not passed on; the listener only learns that the download failed.
                listener.onDownloadFailed();
            }
        });
    }

    public interface CacheListener {
        void onCached(String url);

        void onDownloadStart();

        void onDownloadFailed();
    }
}
