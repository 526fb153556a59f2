/*
 * Game level and score events become one JSON object each: the event key, an optional level and
 * score, and a millisecond timestamp. Each is reported as a "behavior" event with count 1. init
 * must run before the first report, because every report reads the static context it stores.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.prilatra.stats.ToolStatsCore;

import org.json.JSONException;
import org.json.JSONStringer;

/** Game-progress analytics: the page's level events, sent as "behavior" events through the Fi stats sink. */
public class GameAnalytics {
    /**
     * Holds the application context, so this static field does not keep the activity alive.
     */
    public static Context context;

    public static void init(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static void levelStart(int level) {
        report("level_start", level, null);
    }

    public static void levelFail(int level, float score) {
        report("level_fail", level, score);
    }

    public static void levelComplete(int level, float score) {
        report("level_complete", level, score);
    }

    public static void highestScore(float score) {
        report("highest_score", null, score);
    }

    public static void highestLevel(int level) {
        report("highest_level", level, null);
    }

    /**
     * A null level or score is left out of the JSON; e.g. levelFail(3, 12.5f) gives
     * {"key":"level_fail","level":3,"score":12.5,"ts":…}.
     */
    public static void report(String key, Integer level, Float score) {
        try {
            JSONStringer json = new JSONStringer().object().key("key").value(key);
            if (level != null) json.key("level").value(level);
            if (score != null) json.key("score").value(score);
            json.key("ts").value(System.currentTimeMillis()).endObject();
            // If building the JSON throws, the catch drops the event without reporting it.
            ToolStatsCore.getInstance(context).reportEvent("behavior", json.toString(), 1);
        } catch (JSONException e) {
        }
    }
}
