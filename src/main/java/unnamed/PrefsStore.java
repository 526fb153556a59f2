/*
 * Wraps one private SharedPreferences file behind a lazily created process-wide singleton. It
 * offers typed getters and setters for per-placement settings, id lists stored as JSON arrays, and
 * two rate limiters. Per-placement keys are built by appending the placement id to a fixed prefix,
 * so each placement gets its own value. Writes use apply or SharedPreferencesCompat.apply, except
 * putLongCommit, which writes synchronously with commit. isPullAllowed and recordAttempt together
 * keep a five-minute attempt window, while checkRateLimit keeps a 24-hour report window.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prilatra.stump.SharedPreferencesCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONStringer;

public class PrefsStore {

    public static PrefsStore instance;
    public SharedPreferences prefs;
    /**
     * Only the application context is kept, so the singleton does not hold on to whatever Context
     * first asked for it.
     */
    public Context appContext;
    private final static String pk = "_tough_prefs";

    public static String notifyKey = "key_notify";
    public static String heKey = "key_he";
    public static String lastTimeKey = "key_lasttime";
    public static String cansKey = "key_cans";
    public static String localTimeKey = "key_ltime";

    public PrefsStore(Context pContext) {
        appContext = pContext.getApplicationContext();
    }

    /**
     * Double-checked creation: the first caller's context builds the instance, and contexts passed
     * by later callers are ignored.
     */
    public static PrefsStore getInstance(Context pContext) {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore(pContext);
                }
            }
        }

        return instance;
    }

    /**
     * The file is opened on first use and the same SharedPreferences object is reused afterwards.
     */
    public SharedPreferences getPrefs() {
        if (prefs == null) {
            synchronized (PrefsStore.class) {
                if (prefs == null) {
                    prefs = appContext.getSharedPreferences(pk, Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public int getFilbert(int placementId) {
        // Each of these per-placement getters falls back to 2000 when the placement has no stored
        // value.
        return getPrefs().getInt("filbert_" + placementId, 2000);
    }

    public int getAlmond(int placementId) {
        return getPrefs().getInt("almond_" + placementId, 2000);
    }

    public int getDawn(int placementId) {
        return getPrefs().getInt("dawn_" + placementId, 2000);
    }

    public void saveLemonis(int placementId, int prior) {
        putIntValue("lemonis_" + placementId, prior);
    }

    public void saveAppleIs(int placementId, int prior) {
        putIntValue("appleis_" + placementId, prior);
    }

    public String[] getPriorityArray(int placementId, String defValue) {
        // The stored value is split on '#'. When nothing is stored, the caller's defValue string is
        // split instead.
        String priorities = getPrefs().getString("priotity_" + placementId, defValue);
        // Example: "a#b#c" gives three entries; a value with no '#' gives a one-element array.
        return priorities.split("#");
    }

    public void savePriority(int placementId, String prior) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("priotity_" + placementId, prior);
        SharedPreferencesCompat.apply(editor);
    }

    public long getPriorityServerTime(int placementId) {
        // The key has no separator, so placement 7 reads "priotity_server7"; 0 means no time
        // stored.
        return getLongValue("priotity_server" + placementId, 0);
    }

    public void savePriorityServerTime(int placementId, long pTime) {
        // commit blocks until the value is written, unlike the apply-based setters.
        putLongCommit("priotity_server" + placementId, pTime);
    }

    public int getDawnh(int placementId) {
        return getPrefs().getInt("dawnh_" + placementId, 2000);
    }

    public int getOl(int placementId) {
        return getPrefs().getInt("ol_" + placementId, 2000);
    }

    public int getApricot(int placementId) {
        return getPrefs().getInt("apricot_" + placementId, 2000);
    }

    public void savePriorityTime(int time) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("key_pri_time", time);
        editor.apply();
    }

    public long getPriorityTime() {
        // Stored in minutes; the default 360 becomes 360 * 60 * 1000 = 21,600,000 ms (six hours).
        int pri_time = getPrefs().getInt("key_pri_time", 6 * 60);
        // Converting to long first keeps the multiplication in long arithmetic.
        return Long.valueOf(pri_time) * 60 * 1000l;
    }

    public void saveLsPriorityTime() {
        SharedPreferences.Editor editor = getPrefs().edit();
        // Stores the wall-clock time of the call, not a value passed in.
        editor.putLong("ls_priotity_client", System.currentTimeMillis());
        SharedPreferencesCompat.apply(editor);
    }

    public void saveNotify(String mark) {
        putStringValue(notifyKey, mark);
    }

    public String getNotify() {
        return getStringValue(notifyKey, "");
    }

    public void saveGid(String mark) {
        try {
            SharedPreferences.Editor edit = getPrefs().edit();
            edit.putString("key_ut_gid_set", mark);
            edit.apply();
        } catch (Exception e) {
        }
    }

    public String getGid() {
        String gid = getPrefs().getString("key_ut_gid_set", "");
        // An empty or missing value is returned as null.
        if (!TextUtils.isEmpty(gid)) {
            return gid;
        } else {
            return null;
        }
    }

    public void saveBid(String mark) {
        try {
            SharedPreferences.Editor edit = getPrefs().edit();
            edit.putString("key_is_appkey_set", mark);
            edit.apply();
        } catch (Exception e) {
        }
    }

    public void saveDawnPk(String dawn) {
        // Null or empty input is ignored, so the previously stored value stays.
        if (TextUtils.isEmpty(dawn)) {
            return;
        }
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString("dawn_dawnh_pk", dawn);
        edit.apply();
    }

    public String getDawnPk() {
        return getPrefs().getString("dawn_dawnh_pk", "");
    }

    public boolean isRefresh() {
        return getBooleanValue("sf_isRefresh", false);
    }

    //////// log priority

    public int getLogPriority() {
        return getIntValue("log_priotity", 4);
    }

    public int getFillState(int placementId) {
        return getIntValue("key_fill_state_" + placementId, 0);
    }

    public void saveFillState(int placementId, int state) {
        putIntValue("key_fill_state_" + placementId, state);
    }

    public void saveFilbertIds(int placementId, List<String> list) {
        // The list must not be null, since size() runs before the try. An empty list returns
        // without touching the stored value.
        if (list.size() == 0) {
            return;
        }
        try {
            // Example: ids "a" and "b" are stored as the JSON text ["a","b"]; any exception while
            // building or saving is swallowed.
            JSONStringer stringer = new JSONStringer().array();
            for (String id : list) {
                stringer.value(id);
            }
            stringer.endArray();

            SharedPreferences.Editor edit = getPrefs().edit();
            edit.putString("key_filbertid_set" + placementId, stringer.toString());
            edit.apply();
        } catch (Exception e) {
        }
    }

    public List<String> getFilbertIds(int placementId) {
        String json = getPrefs().getString("key_filbertid_set" + placementId, "");
        // Returns null when nothing is stored or the JSON cannot be parsed, and otherwise a new
        // list in stored order.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            List<String> ids = new ArrayList<String>();
            JSONArray arrays = new JSONArray(json);
            int size = arrays.length();
            for (int i = 0; i < size; i++) {
                ids.add(arrays.getString(i));
            }
            return ids;
        } catch (Exception e) {
            return null;
        }
    }

    public long getFilbertCt() {
        // Stored in minutes; the default 60 becomes 3,600,000 ms.
        int time = getPrefs().getInt("key_filbert_ct", 60);
        return time * 60000L;
    }

    public int getFilbertCacheSize(int placementId) {
        return getPrefs().getInt("cache_sizefilbert_" + placementId, 0);
    }

    /**
     * Same encoding as saveFilbertIds, but under a separate key.
     */
    public void saveFilbert1Ids(int placementId, List<String> list) {
        if (list.size() == 0) {
            return;
        }
        try {
            JSONStringer stringer = new JSONStringer().array();
            for (String id : list) {
                stringer.value(id);
            }
            stringer.endArray();

            SharedPreferences.Editor edit = getPrefs().edit();
            edit.putString("key_filbert1id_set" + placementId, stringer.toString());
            edit.apply();
        } catch (Exception e) {
        }
    }

    public void saveLastTime(long mark) {
        putLongValue(lastTimeKey, mark);
    }

    public void saveCans(String mark) {
        putStringValue(cansKey ,mark);
    }

    public void saveHe(String mark) {
        putStringValue(heKey ,mark);
    }

    public void saveLocalTime(long mark) {
        putLongValue(localTimeKey, mark);
    }

    ///////////////////////////// 防止频繁取接口次数
    /**
     * @return true means do pull,otherwise not
     */
    public boolean isPullAllowed(String key) {
        // The attempt count lives under the bare key and the window start under key +
        // "_pull_time"; 0 means no window was ever started.
        long oldTime = getPullTime(key);
        if (oldTime == 0) {
            return true;
        }

        long currentTime = System.currentTimeMillis();

        long diff = currentTime - oldTime;
        // When the window started more than five minutes ago, pulling is allowed whatever the
        // count.
        if (diff > 1000 * 60 * 5) {
            return true;
        }
        // Inside the window up to 60 attempts pass. Example: a count of 59 returns true, and 60
        // returns false.
        return diff <= 1000 * 60 * 5 && getAttemptCount(key) < 60;
    }

    public void recordAttempt(String key) {
        long oldTime = getPullTime(key);

        long currentTime = System.currentTimeMillis();

        long diff = currentTime - oldTime;

        int count = 1;
        // A missing pull time (0) gives a huge diff, so the first attempt starts a window. Each
        // attempt five or more minutes after the window start restarts it with a count of 1;
        // otherwise the count grows by one.
        if (diff >= 1000 * 60 * 5) {
            saveAttemptTime(key);
        } else {
            int oldCount = getAttemptCount(key);
            count = oldCount + 1;
        }

        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key ,count);
        SharedPreferencesCompat.apply(editor);
    }

    public int getAttemptCount(String key) {
        int count = getPrefs().getInt(key, 0);
        return count;
    }

    public void saveAttemptTime(String key) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key + "_pull_time" ,System.currentTimeMillis());
        SharedPreferencesCompat.apply(editor);
    }

    public long getPullTime(String key) {
        long mark = getPrefs().getLong(key + "_pull_time", 0);
        return mark;
    }

    /////////////////////// report
    /**
     * @return true means allow reporting, false otherwise
     */
    public boolean checkRateLimit(String key) {
        boolean result = true;
        int count = getReportCount(key);
        long oldTime = getReportTime(key);

        long currentTime = System.currentTimeMillis();

        long diff = currentTime - oldTime;

        // More than 24 hours since the last window start, or no start at all (0), opens a new
        // window at now with the count reset.
        if (diff > 1000l * 60 * 60 * 24) {
            saveReportTime(key);
            resetReportCount(key);
        } else if (diff <= 1000l * 60 * 60 * 24 && count < 2) {
            result = true;
        } else {
            return false;
        }
        // apply updates the in-memory values at once, so this increment already sees the 0 written
        // by resetReportCount.
        incrementReportCount(key);
        return result;
    }

    public int getReportCount(String key) {
        int count = getPrefs().getInt(key + "rpt_c", 0);
        return count;
    }

    public void incrementReportCount(String key) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        int count = prefs.getInt(key + "rpt_c", 0);
        count++;
        editor.putInt(key + "rpt_c" ,count);
        editor.apply();
    }

    public void resetReportCount(String key) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key + "rpt_c" ,0);
        editor.apply();
    }

    public long getReportTime(String key) {
        long mark = getPrefs().getLong(key + "rpt_t", 0);
        return mark;
    }


    public void saveReportTime(String key) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key + "rpt_t" ,System.currentTimeMillis());
        editor.apply();
    }

    ///// shared pref methods //////////////////////////////////////////////////

    public void putIntValue(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        SharedPreferencesCompat.apply(editor);
    }

    public void putLongValue(String key, long value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key ,value);
        SharedPreferencesCompat.apply(editor);
    }

    public int getIntValue(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public long getLongValue(String key, long defValue) {
        return getPrefs().getLong(key ,defValue);
    }

    public void putLongCommit(String key, long value) {
        // The boolean result of commit is not checked.
        getPrefs().edit().putLong(key ,value).commit();
    }

    public void putStringValue(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key ,value);
        SharedPreferencesCompat.apply(editor);
    }

    public String getStringValue(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public void putBooleanValue(String key, boolean value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putBoolean(key ,value);
        SharedPreferencesCompat.apply(edit);
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return getPrefs().getBoolean(key ,defValue);
    }
}
