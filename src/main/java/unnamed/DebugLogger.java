/*
 * Writes the SDK's debug logs to logcat at debug, info, warn or error level. Each level formats
 * the message through format and passes any trailing Throwable through throwable, and log is an
 * alias of debug.
 */
package unnamed;

import android.util.Log;

/** Logcat output of the SDK's debug logs; a Throwable as the last argument is logged with its stack. */
public final class DebugLogger {
    private DebugLogger() {
    }

    public static void log(String tag, String message, Object... args) {
        debug(tag, message, args);
    }

    public static void debug(String tag, String message, Object... args) {
        // When no Throwable is given, the null third argument makes Log.d print only the message.
        Log.d(tag, format(message, args), throwable(args));
    }

    public static void info(String tag, String message, Object... args) {
        Log.i(tag, format(message, args), throwable(args));
    }

    public static void warn(String tag, String message, Object... args) {
        Log.w(tag, format(message, args), throwable(args));
    }

    public static void error(String tag, String message, Object... args) {
        Log.e(tag, format(message, args), throwable(args));
    }

    private static String format(String message, Object[] args) {
        // Formats only when there are arguments and the last is not a Throwable: ("n=%d", 5) gives
        // "n=5", while ("n=%d", 5, e) logs "n=%d" unchanged with e's stack. A pattern that does
        // not match its arguments makes String.format throw.
        return args.length == 0 || throwable(args) != null ? message : String.format(message, args);
    }

    private static Throwable throwable(Object[] args) {
        // Looks only at the last argument; a Throwable placed anywhere else is treated as a format
        // argument.
        return args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
    }
}
