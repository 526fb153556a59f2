package unnamed;

import android.util.Base64;

/** Turns the IPL sender's cipher bytes into text: Base64 on one line. */
public final class ByteEncoder {
    private ByteEncoder() {
    }

    public static String encode(byte[] bytes) {
        // Default flags would break the text every 76 characters and end it with a line break.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
