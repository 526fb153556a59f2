/*
 * Static wrapper over one SharedPreferences instance installed by setPrefs, which FiVideoSDK.init
 * calls before anything else reads or writes settings. Every getter and putter goes through
 * requirePrefs, so any access before setPrefs throws IllegalStateException; writes are committed
 * with apply.
 */
package com.prilatra.ads;

import android.content.SharedPreferences;
import android.util.Log;

public class Prefs {
    public static final String prefsTag = "y";
    public static SharedPreferences prefs;

    public static int getLogLevel() {
        // Defaults to 3 when unset; with that default VideoSdkGlobals reports prefetches, events
        // and errors alike.
        return getIntPref("key_vsdk_log_pt", 3);
    }

    public static int getIntPref(final String key, final int def) {
        return requirePrefs().getInt(key, def);
    }

    public static long getLongPref(final String key) {
        // A missing key reads as 0; in VideoInitTask that makes the elapsed time exceed eight
        // hours, so the config fetch is scheduled at once.
        return requirePrefs().getLong(key, 0L);
    }

    public static SharedPreferences requirePrefs() {
        if (Prefs.prefs == null) {
            Log.e("ERROR", "FiVideoSDK  is not initialized!");
            Log.e("ERROR", "FiVideoSDK  is not initialized!");
            throw new IllegalStateException("FiVideo is not initialized!");
        }
        return Prefs.prefs;
    }

    public static String getStringPref(final String key, final String def) {
        return requirePrefs().getString(key, def);
    }

    public static void setPrefs(final SharedPreferences prefs) {
        Prefs.prefs = prefs;
    }

    public static void putLongPref(final String key, final long value) {
        final SharedPreferences.Editor edit = requirePrefs().edit();
        edit.putLong(key, value);
        // apply updates the in-memory values immediately and writes to disk in the background, so
        // a later get in this process already sees the new value.
        edit.apply();
    }

    public static void putStringPref(final String key, final String value) {
        final SharedPreferences.Editor edit = requirePrefs().edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static void putBooleanPref(final String key, final boolean value) {
        final SharedPreferences.Editor edit = requirePrefs().edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static boolean getBooleanPref(String key) {

        // A missing key reads as true, not false.
        return requirePrefs().getBoolean(key, true);
    }
}
