package unnamed;

import android.util.Log;

/** The game app's log: one line to logcat, formatted with String.format when arguments are given. */
public final class AppLog {
    public static void log(String message, Object... args) {
        // Without args the message is logged as is, so a literal '%' is fine. With args it must be
        // a valid format string.
        Log.i(LogTags.TAG, args.length > 0 ? String.format(message, args) : message);
    }
}
