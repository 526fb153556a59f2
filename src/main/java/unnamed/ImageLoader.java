/*
 * Downloads bitmaps through URL connections, keeps them in a two-level memory cache and saves them
 * to a directory on external storage. An access-ordered map holds up to ten bitmaps; each overflow
 * moves the least recently used one into a map of soft references that the collector may clear.
 * ImageTask loads one URL for an ImageView, caches the result and sets it on the view only if the
 * view still points at that task through a TaskDrawable. PreloadTask only fills the cache.
 * getInstance builds one shared loader and records the creating thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class ImageLoader
{
  /**
   * The creating thread; ImageTask updates a view only when its onPostExecute runs on this same
   * thread.
   */
  public Thread thread;

  public static String baseDir =
      Environment.getExternalStorageDirectory().getPath() + "/fiapps/";

  public static String downloadDir = baseDir + "img_download/";

  public static volatile ImageLoader instance = null;

  // Holds the most recent bitmaps; evicted entries move to the soft cache.
  public static final HashMap<String, Bitmap> memoryCache =
      new LinkedHashMap<String, Bitmap>(5, 0.75F, true)
      {
        @Override
        public final boolean removeEldestEntry(Map.Entry<String, Bitmap> entry)
        {
          // Access order, the third constructor argument, makes the eldest entry the least
          // recently used; e.g. the eleventh put pushes size to 11, so one entry moves to the soft
          // cache and ten remain.
          if (size() > 10)
          {
            ImageLoader.getSoftCache().put(entry.getKey(), new SoftReference<>(entry.getValue()));
            return true;
          }
          return false;
        }
      };

  /**
   * Values may be cleared by the collector at any time, so a present key can still yield null.
   */
  public static final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<>(5);

  public String diskCacheDir = downloadDir;

  public Handler handler = new Handler(Looper.getMainLooper());

  public Runnable clearTask = new Runnable()
  {
    @Override
    public final void run()
    {
      ImageLoader.clearCaches();
    }
  };

  public PreloadCallback defaultCallback;

  public ImageLoader()
  {
    new DisplayCallback()
    {
      @Override
      public final void onLoaded(Bitmap bitmap)
      {
      }

      @Override
      public final void onLoadFailed()
      {
      }
    };
    this.defaultCallback = new PreloadCallback()
    {
    };
    this.thread = Thread.currentThread(); }

  /**
   * Returns true when a new load should start: no task is bound to the view, or a task for another
   * URL was bound and is now cancelled. Returns false when the bound task already loads the same
   * URL.
   */
  public static boolean cancelPotentialWork(String url, ImageView view)
  {
    ImageTask task = getTaskFromView(view);
    if (task != null)
    {
      String taskUrl = task.url;
      if ((taskUrl != null) && (taskUrl.equals(url)))
        return false;
      task.cancel(true);
    }
    return true;
  }

  public static Bitmap getBitmapFromMemCache(String key)
  {
    synchronized (memoryCache)
    {
      Bitmap bitmap = memoryCache.get(key);
      // A hit is removed and put back, marking the key most recently used.
      if (bitmap != null)
      {
        memoryCache.remove(key);
        memoryCache.put(key, bitmap);
        return bitmap;
      }
    }
    SoftReference<Bitmap> reference = softCache.get(key);
    if (reference != null)
    {
      Bitmap bitmap = reference.get();
      if (bitmap != null)
      {
        return bitmap;
      }
      // Drops a key whose bitmap was collected, so later lookups miss at once.
      softCache.remove(key);
    }
    return null;
  }

  public static ImageTask getTaskFromView(ImageView view)
  {
    if (view != null) {
      Drawable drawable = view.getDrawable();
      // Only a TaskDrawable placeholder links a view to its pending task; any other drawable means
      // no task.
      if ((drawable instanceof TaskDrawable)) {
        return ((TaskDrawable) drawable).getTask();
      }
    }
    return null;
  }

  public static ImageLoader getInstance()
  {
    // Double-checked locking on a volatile field; the inner check stops two threads that both saw
    // null from building two loaders.
    if (instance == null)
      synchronized (ImageLoader.class)
      {
        if (instance == null)
          instance = new ImageLoader();
      }
    return instance;
  }

  public static void clearCaches()
  {
    memoryCache.clear();
    softCache.clear();
  }

  public static ConcurrentHashMap getSoftCache() { return softCache; }

  // Creates the disk cache directory before the caches are read or written.
  public final void initCache()
  {
    // Also creates missing parent directories; the result is not checked.
    new File(this.diskCacheDir).mkdirs();
  }

  public static void putMemoryCache(String key, Bitmap bitmap)
  {
    if (bitmap != null)
      synchronized (memoryCache)
      {
        memoryCache.put(key, bitmap);
      }
  }

  /**
   * Returns null for a null or empty URL, for the default head image, when decoding fails, or on
   * URL, I/O or security errors; the stream is closed in every case.
   */
  public final Bitmap loadBitmap(String url)
  {
    if ((url == null) || ("".equals(url))) {
      return null;
    }
    InputStream stream = null;
    try
    {
      URLConnection connection = new URL(url).openConnection();
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      connection.connect();
      stream = connection.getInputStream();
      String fileName = hashKeyForDisk(url);
      // The default head image is neither decoded nor saved.
      if ((connection.getURL() != null) && (connection.getURL().toString().endsWith("dashi_default_head_middle.gif"))) {
        return null;
      }
      long lastModified = connection.getLastModified();
      if (stream == null) return null;
      // The wrapper makes skips during decoding advance the full requested count.
      Bitmap bitmap = BitmapFactory.decodeStream(new SkipFullyInputStream(stream));
      if (bitmap == null) {
        return null;
      }
      // A disk copy is written only after a bitmap was decoded, along with the server's
      // last-modified time.
      if (fileName != null)
        DiskCache.saveBitmap(this.diskCacheDir, fileName, bitmap, lastModified);
      return bitmap;
    }
    catch (MalformedURLException malformedException)
    {
      return null;
    }
    catch (IOException ioException)
    {
      return null;
    }
    catch (SecurityException securityException)
    {
      return null;
    }
    finally
    {
      if (stream != null)
        try { stream.close(); } catch (IOException | NumberFormatException closeException) {
        }
    }
  }

  public static String hashKeyForDisk(String url)
  {
    return Pattern.compile("[^a-zA-Z0-9]").matcher(url).replaceAll("").trim();
  }

  // Clears both caches ten seconds after the last call.
  public final void scheduleClear()
  {
    // Removing the pending task first restarts the ten-second delay on every call.
    this.handler.removeCallbacks(this.clearTask);
    this.handler.postDelayed(this.clearTask, 10000L);
  }

  // Skips the full count, reading a byte whenever the wrapped stream skips nothing.
  public static final class SkipFullyInputStream extends FilterInputStream
  {
    public SkipFullyInputStream(InputStream stream)
    {
      super(stream);
    }

    @Override
    public final long skip(long count)
        throws IOException
    {
      // When the wrapped stream skips nothing, one byte is read: end of stream stops the loop with
      // fewer than count skipped, otherwise it counts as one. E.g. count 5 with skips of 3 then 0
      // reads one byte, reaching 4, and then asks for the last.
      long skipped;
      long step;
      for (skipped = 0L; skipped < count; skipped += step)
      {
        step = this.in.skip(count - skipped);
        if (step == 0L)
        {
          if (read() < 0) {
            break;
          }
          step = 1L;
        }
      }
      return skipped;
    }
  }

  public static final class TaskDrawable extends BitmapDrawable
  {
    public final WeakReference<ImageTask> taskRef;

    public TaskDrawable(ImageTask task)
    {
      super((Bitmap) null);
      // Weak, so the placeholder does not keep a finished or abandoned task alive.
      this.taskRef = new WeakReference<>(task);
    }

    public final ImageTask getTask() { return this.taskRef.get(); }

  }

  public final class ImageTask extends AsyncTask<String, Void, Bitmap>
  {
    /**
     * Weak, so a running task does not keep a discarded view alive.
     */
    public final WeakReference<ImageView> viewRef;

    public String url;
    public DisplayCallback callback;

    public ImageTask(ImageView view, DisplayCallback callback)
    {
      this.viewRef = new WeakReference<>(view);
      this.callback = callback;
    }

    @Override
    public final Bitmap doInBackground(String[] params)
    {
      // Stored so onPostExecute can use it as the cache key.
      this.url = params[0];
      return ImageLoader.this.loadBitmap(this.url);
    }

    @Override
    public final void onPostExecute(Bitmap result)
    {
      Bitmap bitmap = result;
      // A cancelled result is discarded; putMemoryCache ignores null, so nothing is cached.
      if (isCancelled()) {
        bitmap = null;
      }
      ImageLoader.putMemoryCache(this.url, bitmap);

      ImageView view = this.viewRef == null ? null : this.viewRef.get();
      DisplayCallback listener = this.callback;
      // callback is used without a null check, so an ImageTask needs a non-null callback.
      if (bitmap != null)
        listener.onLoaded(bitmap);
      else
        listener.onLoadFailed();
      if (view != null)
      {
        ImageTask current = ImageLoader.getTaskFromView(view);
        // Only the task still bound to the view updates it, and only on the loader's thread.
        if ((current != null) && (this == current) && (ImageLoader.this.thread != null) && (ImageLoader.this.thread == Thread.currentThread()) && (bitmap != null)) {
          view.setImageBitmap(bitmap);
          view.setBackgroundResource(android.R.color.transparent);
          view.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  public final class PreloadTask extends AsyncTask<String, Void, Bitmap>
  {
    public String url;

    public PreloadTask(PreloadCallback callback)
    {
    }

    @Override
    public final Bitmap doInBackground(String[] params)
    {
      this.url = params[0];
      return ImageLoader.this.loadBitmap(this.url);
    }

    @Override
    public final void onPostExecute(Bitmap result) {
      // Caches the result under its URL; a null result is skipped by putMemoryCache.
      ImageLoader.putMemoryCache(this.url, result);
    }
  }
}
