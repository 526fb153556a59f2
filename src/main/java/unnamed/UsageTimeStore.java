/*
 * Reads and writes two usage-time longs in a static SharedPreferences, which must be assigned
 * before any call. Reads default to 0, and apply saves writes asynchronously.
 */
package unnamed;

import android.content.SharedPreferences;

public final class UsageTimeStore {

    public static final String ART_APP_USED_TIME = "art_app_used_time";
    static final String ART_OLD_APP_USED_TIME = "art_old_app_used_time";
    public static SharedPreferences preferences;

    public static long getUsedTime() {
        return preferences.getLong(ART_APP_USED_TIME, 0);
    }

    public static void setUsedTime(final long value) {
        preferences.edit().putLong(ART_APP_USED_TIME, value).apply();
    }

    public static void resetOldUsedTime() {
        preferences.edit().putLong(ART_OLD_APP_USED_TIME, 0).apply();
    }

}
