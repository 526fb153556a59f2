package com.prilatra.stats;

import android.content.Context;

import org.json.JSONObject;

import unnamed.HttpRequest;
import unnamed.TaskExecutor;

/**
 * The SDK's stats sink: each event (its category, such as "behavior", its JSON and its priority) is
 * posted to the stats server from a worker thread; an event that cannot be sent is dropped.
 */
public final class ToolStatsCore {
    /** Where the events are posted. */
    public static String STATS_URL = "https://stats.example/nova/stats/report";

    public static ToolStatsCore instance;
    public Context context;

    public ToolStatsCore(Context context) {
        // Keeps only the application context, so the singleton does not hold an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is kept; the context of any later call is ignored.
     */
    public static synchronized ToolStatsCore getInstance(Context context) {
        if (instance == null) {
            instance = new ToolStatsCore(context);
        }
        return instance;
    }

    public void reportEvent(final String key, final String json, final int priority) {
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The event JSON is sent as a string under "value", not as a nested object.
                    JSONObject event = new JSONObject().put("key", key).put("value", json).put("priority", priority)
                            .put("pkg", context.getPackageName()).put("ts", System.currentTimeMillis());
                    HttpRequest request = new HttpRequest(STATS_URL, HttpRequest.Method.POST.name(), null);
                    // Any failure, such as no network, an error response or a bad URL, drops the
                    // event; it is never retried.
                    request.body = event.toString().getBytes("UTF-8");
                    request.execute();
                } catch (Throwable e) {
                }
            }
        });
    }
}
