/*
 * Stand-in for the Unity engine runtime (com.unity3d.player), not the real one.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A placeholder for the Unity engine view: a solid panel labelled "Unity player" that logs its lifecycle. */
public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(0xFF455A64);
        setFocusable(true);
        setFocusableInTouchMode(true);
        TextView label = new TextView(context);
        label.setText("Unity player");
        label.setTextColor(Color.WHITE);
        label.setTextSize(24);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Back (on release) finishes the host activity, as a game would quit; other events are not handled. */
    public boolean injectEvent(InputEvent event) {
        if (event instanceof KeyEvent) {
            KeyEvent key = (KeyEvent) event;
            if (key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (key.getAction() == KeyEvent.ACTION_UP && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                return true;
            }
        }
        return false;
    }

    public void configurationChanged(Configuration newConfig) {
        Log.d(TAG, "configurationChanged " + newConfig.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "windowFocusChanged " + hasFocus);
    }

    public void start() {
        Log.d(TAG, "start");
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    /**
     * Only logs in this stub, unlike Unity, whose pause() suspends the running game until
     * resume().
     */
    public void pause() {
        Log.d(TAG, "pause");
    }

    public void stop() {
        Log.d(TAG, "stop");
    }

    public void lowMemory() {
        Log.d(TAG, "lowMemory");
    }

    public void destroy() {
        Log.d(TAG, "destroy");
        removeAllViews();
    }
}
