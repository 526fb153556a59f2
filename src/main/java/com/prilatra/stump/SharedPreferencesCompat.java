package com.prilatra.stump;

import android.content.SharedPreferences;

/** Saves preference edits in the background, or at once where apply is not there. */
public final class SharedPreferencesCompat {
    private SharedPreferencesCompat() {
    }

    public static void apply(SharedPreferences.Editor editor) {
        try {
            // An editor that lacks apply throws AbstractMethodError, and commit then writes
            // synchronously on this thread.
            editor.apply();
        } catch (AbstractMethodError e) {
            editor.commit();
        }
    }
}
