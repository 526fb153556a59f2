/*
 * Stand-in for the IPL client library (com.ipl.iplclient), not the real library.
 */
package com.ipl.iplclient.basic;

import android.app.ActivityThread;
import android.content.Context;
import android.util.Log;

import standin.AdScreen;
import unnamed.DefaultStatsReporter;
import unnamed.StatsReporter;

/** IPL's static reporting entry point: hands each report to its default sender, whose payloads getReporter() logs. */
public final class IPLLib {
    private static final String TAG = "IPLLib";
    private static final Reporter REPORTER = new Reporter();
    /** The default sender, made by {@link #getSender} the first time the app reaches IPL. */
    public static StatsReporter sender;

    private IPLLib() {
    }

    /** A callback that IPL answers with one value. */
    public interface e<T> {
        void a(T value);
    }

    /** The network end returned by {@link #getReporter()}: it logs each payload it is given. */
    public static final class Reporter {
        private Reporter() {
        }

        public void a(String payload) {
            Log.i(TAG, "report " + payload);
        }
    }

    /** The default sender, a DefaultStatsReporter for the app's context; once, when it is made, it confirms the organic status. */
    public static synchronized StatsReporter getSender(Context context) {
        if (sender == null) {
            sender = new DefaultStatsReporter(context);
            sender.confirmOrganicStatus();
        }
        return sender;
    }

    public static void reportEvent(String key, String value) {
        Log.i(TAG, "event " + key + "=" + value);
        getSender(ActivityThread.currentApplication()).reportEvent(key, value);
    }

    public static void reportActive(StatsReporter.ActiveLevel level) {
        Log.i(TAG, "active " + level.name());
        getSender(ActivityThread.currentApplication()).reportActive(level);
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
