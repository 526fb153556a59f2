package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Image files in a directory, one per URL: the disk cache of ImageLoader and ImageFetcher. */
public class DiskCache {
    /**
     * Checks only that the file is present, not that it decodes.
     */
    public static boolean exists(String dir, String name) {
        return new File(dir, name).exists();
    }

    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static boolean delete(String dir, String name) {
        return new File(dir, name).delete();
    }

    /** Writes the bitmap as PNG and dates the file with the server's Last-Modified (0 when it sent none). */
    public static boolean saveBitmap(String dir, String name, Bitmap bitmap, long lastModified) {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect; a false result from compress is
            // not checked.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Only a failure to open or close the file yields false.
            return false;
        }
        if (lastModified > 0) {
            file.setLastModified(lastModified);
        }
        return true;
    }
}
