/*
 * Stand-in for the IPL client library (com.ipl.iplclient), not the real library.
 */
package com.ipl.iplclient.basic;

import android.util.Log;

import standin.AdScreen;

/** IPL's static reporting entry point; everything reported is only logged. */
public final class IPLLib {
    private static final String TAG = "IPLLib";
    private static final Reporter REPORTER = new Reporter();

    private IPLLib() {
    }

    /** A callback that IPL answers with one value. */
    public interface e<T> {
        void a(T value);
    }

    /** The sender returned by {@link #getReporter()}. */
    public static final class Reporter {
        private Reporter() {
        }

        public void a(String payload) {
            Log.i(TAG, "report " + payload);
        }
    }

    public static void reportEvent(String key, String value) {
        Log.i(TAG, "event " + key + "=" + value);
    }

    /** Takes the project's StatsReporter.ActiveLevel, typed loosely. */
    public static void reportActive(Enum<?> level) {
        Log.i(TAG, "active " + (level == null ? null : level.name()));
    }

    public static Reporter getReporter() {
        return REPORTER;
    }

    public static void tryReportPeriodStatus() {
        Log.i(TAG, "period status");
    }

    /** Without attribution data every user counts as organic. */
    public static boolean isOrganicUser() {
        return true;
    }

    /** Answers on the main looper: organic, since the stand-in knows of no paid install. */
    public static void confirmIsOrganicUser(final e<Boolean> callback) {
        AdScreen.post(() -> {
            if (callback != null) {
                callback.a(Boolean.TRUE);
            }
        });
    }
}
