/*
 * Stand-in for the dgb.io device-token provider, not the real one.
 */
package dgb.io;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Gives a device token: here a name-based UUID of the app's package name. */
public final class TokenSource {
    private TokenSource() {
    }

    public static String getTK(Context context) {
        if (context == null) {
            return "";
        }
        String name = "dgb.io.TokenSource:" + context.getPackageName();
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
