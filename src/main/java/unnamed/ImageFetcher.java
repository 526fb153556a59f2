/*
 * Loads images by URL in layers: the in-memory LRU, then a file in the app's cache directory, then
 * HTTP. A memory hit is delivered right away on the calling thread. Any other request runs on a
 * three-thread pool, and its result is posted to the main-thread handler. There deliver sets the
 * view and tells the listener. DisplayOptions decides the placeholders and which caches each image
 * is read from and written to.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL for the promo, multiple-native and video screens: memory cache, then disk cache, then
 * HTTP on a background thread; views and listeners are answered on the main thread.
 */
public class ImageFetcher {
    /**
     * Created lazily by getInstance and kept for the process.
     */
    public static ImageFetcher instance;

    /**
     * With the default sizeOf each entry counts as 1, so this keeps the 20 most recent bitmaps
     * whatever their byte size.
     */
    public final LruCache<String, Bitmap> memoryCache = new LruCache<>(20);
    public final String diskCacheDir;
    /**
     * At most three downloads run at once; further requests queue.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3);
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ImageFetcher(Context context) {
        // Files go in the app's cache dir under img/; mkdirs' result is ignored, and later file
        // writes fail if the directory is missing.
        diskCacheDir = context.getCacheDir().getPath() + "/img/";
        new File(diskCacheDir).mkdirs();
    }

    public static synchronized ImageFetcher getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an activity.
            instance = new ImageFetcher(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Both caches on and no placeholders.
     */
    public static DisplayOptions defaultOptions() {
        return new DisplayOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    public void display(String url, ImageView view, DisplayOptions options) {
        display(url, view, options, null);
    }

    public void loadImage(String url, DisplayOptions options, ImageLoadingListener listener) {
        display(url, null, options, listener);
    }

    public void display(final String url, final ImageView view, final DisplayOptions options,
                        final ImageLoadingListener listener) {
        if (listener != null) {
            // Called on the caller's thread before any cache check, so it comes even for an
            // immediate memory hit.
            listener.onLoadingStarted(url, view);
        }
        // A null URL skips the memory lookup and is handed to fetch.
        Bitmap cached = url == null ? null : memoryCache.get(url);
        // A recycled bitmap counts as a miss and is fetched again.
        if (cached != null && !cached.isRecycled()) {
            deliver(url, view, options, listener, cached, null);
            return;
        }
        // The loading placeholder is shown only on a memory miss, so a memory hit never flickers
        // through it.
        if (view != null && options.imageOnLoading != null) {
            view.setImageDrawable(options.imageOnLoading);
        }
        executor.execute(() -> {
            Bitmap bitmap = null;
            FailReason reason;
            try {
                bitmap = fetch(url, options);
                // A null bitmap with no exception means the bytes did not decode, reported as
                // DECODING_ERROR with no cause.
                reason = bitmap == null ? new FailReason(FailReason.FailType.DECODING_ERROR, null) : null;
            } catch (IOException e) {
                reason = new FailReason(FailReason.FailType.IO_ERROR, e);
            }
            final Bitmap result = bitmap;
            final FailReason failReason = reason;
            // Posted to the main thread, because views may only be touched there.
            handler.post(() -> deliver(url, view, options, listener, result, failReason));
        });
    }

    /** Reads the image from the disk cache or the network and caches it as the options say; null if it doesn't decode. */
    public Bitmap fetch(String url, DisplayOptions options) throws IOException {
        URL address = new URL(url);
        // The same URL always maps to the same file name, which links the disk cache across calls.
        String fileName = ImageLoader.hashKeyForDisk(url);
        Bitmap bitmap = null;
        // A cached file that fails to decode leaves bitmap null, so the image is downloaded again
        // and the file overwritten.
        if (options.cacheOnDisk && DiskCache.exists(diskCacheDir, fileName)) {
            bitmap = DiskCache.decodeBitmap(diskCacheDir + fileName);
        }
        if (bitmap == null) {
            HttpURLConnection connection = (HttpURLConnection) address.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream stream = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(new ImageLoader.SkipFullyInputStream(stream));
            } finally {
                connection.disconnect();
            }
            // Only freshly downloaded images are written; a failed save is ignored and the bitmap
            // is still returned.
            if (bitmap != null && options.cacheOnDisk) {
                DiskCache.saveBitmap(diskCacheDir, fileName, bitmap, connection.getLastModified());
            }
        }
        // Memory caching applies to both disk and network results.
        if (bitmap != null && options.cacheInMemory) {
            memoryCache.put(url, bitmap);
        }
        return bitmap;
    }

    /**
     * Runs on the main thread for fetched images, and on the caller's thread for memory hits.
     */
    public void deliver(String url, ImageView view, DisplayOptions options, ImageLoadingListener listener,
                        Bitmap bitmap, FailReason failReason) {
        if (bitmap != null) {
            if (view != null) {
                view.setImageBitmap(bitmap);
            }
            if (listener != null) {
                listener.onLoadingComplete(url, view, bitmap);
            }
        } else {
            // Without a fail placeholder the view keeps whatever it showed before, such as the
            // loading placeholder.
            if (view != null && options.imageOnFail != null) {
                view.setImageDrawable(options.imageOnFail);
            }
            if (listener != null) {
                listener.onLoadingFailed(url, view, failReason);
            }
        }
    }
}
