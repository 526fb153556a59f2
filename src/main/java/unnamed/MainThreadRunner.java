package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
public final class MainThreadRunner {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadRunner() {
    }

    /** Runs r now when on the main thread, else posts it there. */
    public static void run(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    /**
     * Always posts, even on the main thread, so r runs after the current work rather than inline.
     */
    public static void post(Runnable r) {
        handler.post(r);
    }
}
