/*
 * Hosts a UnityPlayer as the whole content view: onCreate builds it and hands it to FiAudience,
 * and every lifecycle, focus, memory and input callback then forwards to that player. Most
 * callbacks run the framework super call first, while onDestroy destroys the player before super.
 * Pausing depends on FiAudience.getApple(), whereas resume always runs.
 */
package com.prilatra;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.prilatra.stump.FiAudience;
import com.unity3d.player.UnityPlayer;

public class UnityActivity extends Activity {
    // ACTION_MULTIPLE key events go straight to the Unity player
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return unityPlayer.injectEvent(event);
        else
            return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        unityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Every other callback dereferences unityPlayer, so it has to be assigned here before any
        // of them can run.
        unityPlayer = new UnityPlayer(this);
        setContentView(unityPlayer);
        unityPlayer.requestFocus();
        // FiAudience receives the same player instance that this activity forwards to.
        FiAudience.getInstance().setUnityPlayer(unityPlayer);
    }

    @Override
    public void onDestroy() {
        // The player is torn down before the activity's own destruction runs.
        unityPlayer.destroy();
        super.onDestroy();
    }

    // Pass GenericMotionEvents to the Unity player

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The player's result is returned as is, so events it does not consume are not passed to
        // the framework.
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns only what the player reports; super.onKeyDown is never called, so the activity's
        // default key handling does not run here.
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        unityPlayer.lowMemory();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Keep the latest intent as the activity's current one
        setIntent(intent);
    }

    // Pause Unity only when FiAudience allows it
    @Override
    public void onPause() {
        super.onPause();
        // When getApple() is false the player keeps running while the activity is paused.
        if (FiAudience.getInstance().getApple()) {
            unityPlayer.pause();
        }
    }

    // Resume Unity
    @Override
    public void onResume() {
        super.onResume();
        unityPlayer.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
        unityPlayer.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        unityPlayer.stop();
    }

    // Pass touch events to the Unity player
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    // A critical memory trim is reported to Unity as low memory
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Other trim levels are passed only to the framework.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            unityPlayer.lowMemory();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * Public, and null until onCreate assigns it.
     */
    public UnityPlayer unityPlayer;

}
