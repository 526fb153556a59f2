/*
 * A deprecated contract for saving an image under its URL, from either a Bitmap or a stream with
 * decode options, and for finding cached files by name.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@Deprecated
public interface ImageCache
{

  boolean saveBitmap(String imageUrl, Bitmap bitmap) throws IOException;

  boolean saveStream(String imageUrl, InputStream inputStream, ImageDecoder.DecodeOptions decOpts) throws IOException;

  File getCachedFile(String filename);

}
