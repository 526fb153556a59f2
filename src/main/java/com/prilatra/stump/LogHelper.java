/*
 * Formats log lines tagged with the current thread name, gated by two switches. mLogEnabled gates
 * the d, i, v, w, enter and enterV methods. userLogEnable, read once at class load from the
 * "FI_GAME" tag's loggable level, gates userLog. The e methods format regardless of either switch.
 * enter and enterV take the calling method's name from the stack trace and list their arguments.
 */
package com.prilatra.stump;

import android.util.Log;

import java.util.Arrays;

public class LogHelper {
    public static final boolean DEBUG = false;
    public static final String TAG = "FI_TAG";
    public static final String USER_LOG_TAG = "FI_USER";
    /**
     * Evaluated once when the class loads, so later changes to the tag's level are not seen by
     * this process.
     */
    public static final boolean userLogEnable = Log.isLoggable("FI_GAME", Log.DEBUG);
    /**
     * Off by default; nothing in this class turns it on.
     */
    public static boolean mLogEnabled = false;

    public static String getLogMsg(String tag, String msg) {
        // For example, thread "main", tag "Ad" and message "done" give "{main}[Ad] done".
        return "{" + Thread.currentThread().getName() + "}" + "[" + tag + "]" + " " + msg;
    }

    public static void d(String tag, String msg) {
        if (mLogEnabled) {
            getLogMsg(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (mLogEnabled) {
            getLogMsg(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        // No mLogEnabled check here, unlike the other levels.
        getLogMsg(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        getLogMsg(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (mLogEnabled) {
            getLogMsg(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (mLogEnabled) {
            getLogMsg(tag, msg);
        }
    }

    public static boolean isLogEnabled() {
        return mLogEnabled;
    }

    public static void userLog(Object msg) {
        if (userLogEnable) {
            // A null message returns before anything is formatted.
            if (msg == null) {
                return;
            }
            if (msg.getClass().isArray()) {
                // Object arrays are shown element by element via Arrays.toString; anything else
                // uses its own toString.
                msg = Arrays.toString((Object[]) msg);
            } else {
                msg = msg.toString();
            }
            getLogMsg("test", (String) msg);
        }
    }

    public static void v(String tag, String msg) {
        if (mLogEnabled) {
            getLogMsg(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (mLogEnabled) {
            getLogMsg(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (mLogEnabled) {
            getLogMsg(tag, msg);
        }
    }

    public static void enter(Object... args) {
        if (mLogEnabled) {
            // Index 3 is the caller of the method that called enter()
            StackTraceElement element = Thread.currentThread().getStackTrace()[3];
            String className = element.getClassName();
            int dotIndex = className.lastIndexOf('.');
            // "com.a.B" becomes "B"; with no dot, lastIndexOf gives -1 and the whole name is kept.
            String simpleName = className.substring(dotIndex + 1);
            StringBuilder builder = new StringBuilder();
            String methodName = element.getMethodName();
            builder.append("<");
            builder.append(methodName);
            builder.append("> ");
            if (args != null && args.length > 0) {
                int count = args.length;

                // A ", " is appended after every argument and the last one is trimmed below, so
                // args 5 and "x" from method load give "<load> 5, x". Each argument must be
                // non-null, since toString is called on it.
                for (int index = 0; index < count; builder.append(", ")) {
                    Object arg = args[index];
                    builder.append(arg.toString());
                    ++index;
                }

                builder.setLength(builder.length() - 2);
            }

            // Logged at verbose level under the caller's simple class name.
            v(simpleName, builder.toString());
        }

    }

    public static void enterV(Object... args) {
        if (mLogEnabled) {
            // Uses the same stack depth of 3 as enter, so it names the caller of whatever method
            // called enterV.
            StackTraceElement element = Thread.currentThread().getStackTrace()[3];
            String className = element.getClassName();
            int dotIndex = className.lastIndexOf('.');
            String simpleName = className.substring(dotIndex + 1);
            StringBuilder builder = new StringBuilder();
            String methodName = element.getMethodName();
            builder.append("<");
            builder.append(methodName);
            builder.append("> ");
            if (args != null && args.length > 0) {
                int count = args.length;

                for (int index = 0; index < count; builder.append(", ")) {
                    Object arg = args[index];
                    builder.append(arg.toString());
                    ++index;
                }

                builder.setLength(builder.length() - 2);
            }

            v(simpleName, builder.toString());
        }

    }
}
