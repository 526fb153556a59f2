package unnamed;

import android.os.Looper;

/** Main-thread checks and hand-off. */
public final class ThreadUtils {
    private ThreadUtils() {
    }

    public static boolean isMainThread() {
        // A thread without a Looper gets null here and so false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs r at once on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable r) {
        MainThreadRunner.run(r);
    }
}
