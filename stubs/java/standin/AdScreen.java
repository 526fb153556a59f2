/*
 * Stand-in, not an SDK: the placeholder that the ad SDK stand-ins in stubs/ show in place of a real ad,
 * and the main-looper posting through which they answer their listeners.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/** Placeholder ad screen shared by the ad SDK stand-ins. */
public final class AdScreen {
    /** How long a placeholder ad plays before it closes by itself, in ms. */
    public static final long SHOW_MS = 3000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdScreen() {
    }

    /** Runs r on the main looper, the thread every SDK answers its listeners on. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        MAIN.postDelayed(r, delayMs);
    }

    /**
     * Shows a full-screen placeholder that names the network and the ad unit, on the given activity
     * (without one nothing is drawn). A tap on it is a click; it closes after {@link #SHOW_MS} or on back,
     * and onClosed runs once when it is gone.
     */
    public static void show(Context context, String label, int color, final Runnable onClick, final Runnable onClosed) {
        final boolean[] closed = {false};
        final Runnable close = new Runnable() {
            @Override
            public void run() {
                if (!closed[0]) {
                    closed[0] = true;
                    if (onClosed != null) {
                        onClosed.run();
                    }
                }
            }
        };
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            TextView view = new TextView(context);
            view.setText(label);
            view.setTextColor(Color.WHITE);
            view.setTextSize(24);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(color);
            view.setOnClickListener(v -> {
                if (onClick != null) {
                    onClick.run();
                }
            });
            dialog.setContentView(view);
            dialog.setOnDismissListener(d -> close.run());
            dialog.show();
            postDelayed(dialog::dismiss, SHOW_MS);
        } else {
            postDelayed(close, SHOW_MS);
        }
    }
}
