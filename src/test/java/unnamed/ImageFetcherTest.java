/*
 * Checks the two image loaders against a local server. ImageFetcher's display and loadImage report
 * to a listener that stores the bitmap or the fail reason in fields. The first test follows one
 * URL from network into the view and then into the memory and disk caches. After the bitmap is
 * recycled, a second request must be answered from disk with no new server request. ImageLoader's
 * ImageTask is driven by hand: the test checks that no work is pending, attaches the task to the
 * view, and runs it on the thread pool. The test then checks the view, the memory cache and the
 * disk file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.FiServer;

import static org.robolectric.Shadows.shadowOf;

/** The image loaders: ImageFetcher (promo, multiple-native and video screens) and ImageLoader (exit scene). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFetcherTest {
    FiServer server;
    /**
     * Set by the listener on success; the tests wait on it and set it back to null before a second
     * request.
     */
    Bitmap loaded;
    FailReason failed;

    final ImageLoadingListener listener = new ImageLoadingListener() {
        public void onLoadingStarted(String imageUri, View view) {}

        public void onLoadingFailed(String imageUri, View view, FailReason failReason) { failed = failReason; }

        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { loaded = loadedImage; }

        public void onLoadingCancelled(String imageUri, View view) {}
    };

    @Before
    public void setUp() throws Exception {
        server = FiServer.start();
        // Cleared so each test gets a new ImageFetcher with empty caches.
        ImageFetcher.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sleeps 10 ms, then idles the main looper so callbacks posted from the loader threads run,
     * for at most about 5 s. The final assertTrue fails the test if the condition never held.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void fetchesIntoViewThenServesFromMemoryAndDisk() throws Exception {
        ImageFetcher fetcher = ImageFetcher.getInstance(RuntimeEnvironment.getApplication());
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        String url = server.url() + "/img/cover.png";
        fetcher.display(url, view, ImageFetcher.defaultOptions(), listener);
        waitFor(() -> loaded != null);
        // The same bitmap object reaches the listener, the view and the memory cache, under the
        // URL as key.
        assertSame(loaded, ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertEquals(64, loaded.getWidth());
        assertSame(loaded, fetcher.memoryCache.get(url));
        // The disk cache entry is named by hashKeyForDisk of the URL.
        assertTrue(DiskCache.exists(fetcher.diskCacheDir, ImageLoader.hashKeyForDisk(url)));

        // A screen recycled the bitmap it was handed: the next request reads the disk cache again.
        loaded.recycle();
        // Cleared so the wait below sees only the bitmap from the second request.
        loaded = null;
        fetcher.loadImage(url, ImageFetcher.defaultOptions(), listener);
        waitFor(() -> loaded != null);
        assertFalse(loaded.isRecycled());
        assertEquals(32, loaded.getHeight());
        // The server still counts one request, so the second bitmap, 64×32 like the first, was
        // decoded from disk.
        assertEquals(1, server.received("/img/cover.png").size());
    }

    @Test
    public void failingUrlReachesListenerWithItsReason() throws Exception {
        // A server is started and stopped to get a URL on which nothing listens, so the download
        // fails with an IO error.
        FiServer stopped = FiServer.start();
        String url = stopped.url() + "/img/cover.png";
        stopped.stop();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ColorDrawable failImage = new ColorDrawable(0xFFFF0000);
        DisplayOptions options = new DisplayOptions.Builder().showImageOnFail(failImage).build();
        ImageFetcher.getInstance(RuntimeEnvironment.getApplication()).display(url, view, options, listener);
        waitFor(() -> failed != null);
        assertEquals(FailReason.FailType.IO_ERROR, failed.type);
        assertNotNull(failed.cause);
        // The view shows the exact fail drawable given in the options, and onLoadingComplete is
        // never called.
        assertSame(failImage, view.getDrawable());
        assertNull(loaded);
    }

    @Test
    public void exitSceneLoaderDownloadsIntoViewAndDiskCache() throws Exception {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The caches are set up before any task runs.
        imageLoader.initCache();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        String url = server.url() + "/img/cover.png";
        // A view with no task attached has no work to cancel, so this returns true.
        assertTrue(ImageLoader.cancelPotentialWork(url, view));
        ImageLoader.ImageTask task = imageLoader.new ImageTask(view, new DisplayCallback() {
            public void onLoaded(Bitmap bitmap) { loaded = bitmap; }

            public void onLoadFailed() {}
        });
        // The view holds the task through a TaskDrawable while it runs; the check below shows the
        // drawable was replaced by the loaded bitmap.
        view.setImageDrawable(new ImageLoader.TaskDrawable(task));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        waitFor(() -> loaded != null);
        assertSame(loaded, ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertSame(loaded, ImageLoader.getBitmapFromMemCache(url));
        // The bitmap was also written to the disk cache, in a file named by hashKeyForDisk of the
        // URL under diskCacheDir.
        assertNotNull(DiskCache.decodeBitmap(imageLoader.diskCacheDir + ImageLoader.hashKeyForDisk(url)));
    }
}
