package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilatra.stump.SharedPreferencesCompat;

/** The "dl_ad_data" preferences: the own-ad ("dl") placements and their show rules from config and server. */
public final class DlConfigStore {
    private DlConfigStore() {
    }

    /**
     * Every accessor reopens the same private preferences file by name, so reads see earlier
     * writes.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("dl_ad_data", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int def) {
        return getPrefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferencesCompat.apply(getPrefs(context).edit().putInt(key, value));
    }

    /**
     * Returns 0 for a key that was never stored.
     */
    public static long getLong(Context context, String key) {
        return getPrefs(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferencesCompat.apply(getPrefs(context).edit().putLong(key, value));
    }

    /** The comma list of pids the multiple-native interstitial fills its promo cards from. */
    public static void saveMulInterstitialPid(Context context, String pids) {
        SharedPreferencesCompat.apply(getPrefs(context).edit().putString("pid_dl_mul_is", pids));
    }
}
